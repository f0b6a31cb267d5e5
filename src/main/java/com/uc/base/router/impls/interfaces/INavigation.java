package com.uc.base.router.impls.interfaces;

import android.content.Context;

import com.uc.base.router.NavigationCallback;
import com.uc.base.router.elements.RouteRequest;

/**
 * requestCode is the one that RouteRequest.navigate passes through.
 */
public interface INavigation {

  void navigation(Context context, RouteRequest routeRequest, int requestCode, NavigationCallback navigationCallback);
}
