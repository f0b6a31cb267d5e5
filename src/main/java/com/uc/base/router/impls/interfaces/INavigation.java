package com.uc.base.router.impls.interfaces;

import android.content.Context;

import com.uc.base.router.NavigationCallback;
import com.uc.base.router.elements.RouteRequest;

/**
 * The int is the request code that RouteRequest.navigate passes through.
 */
public interface INavigation {

  void navigation(Context context, RouteRequest routeRequest, int i, NavigationCallback navigationCallback);
}
