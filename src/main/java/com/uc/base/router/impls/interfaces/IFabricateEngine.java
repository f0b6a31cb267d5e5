/*
 * Resolves requests, dispatches them, and registers or removes objects whose annotated methods
 * handle routes.
 */
package com.uc.base.router.impls.interfaces;

import com.uc.base.router.elements.RouteRequest;

public interface IFabricateEngine {

  boolean dispatch(RouteRequest routeRequest);

  boolean fabricate(RouteRequest routeRequest);

  void injectRouteNode(Object routeTable);

  void removeRouteNode(Object routeTable);
}
