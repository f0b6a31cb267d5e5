/*
 * Runs a request's interceptors and reports continue or interrupt to the callback.
 */
package com.uc.base.router.impls.interfaces;

import com.uc.base.router.InterceptorCallback;
import com.uc.base.router.elements.RouteRequest;

public interface IInterceptorService {

  void doInterception(RouteRequest routeRequest, InterceptorCallback interceptorCallback);
}
