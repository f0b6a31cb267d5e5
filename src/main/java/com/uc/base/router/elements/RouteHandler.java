/*
 * Pairs a reflected method with the object it is invoked on during dispatch.
 */
package com.uc.base.router.elements;

import java.lang.reflect.Method;

public final class RouteHandler {

  public Object target;
  public Method method;

  public RouteHandler(Object object, Method declaredMethod) {
    this.target = object;
    this.method = declaredMethod;
  }
}
