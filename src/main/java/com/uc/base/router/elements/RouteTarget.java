/*
 * Holds the route type and class a host resolves to, and is built only through the static create
 * factory.
 */
package com.uc.base.router.elements;

public final class RouteTarget<T> {

  public RouteType type;
  public Class<T> targetClass;

  private RouteTarget(RouteType routeType, Class<T> tClass) {
    this.type = routeType;
    this.targetClass = tClass;
  }

  public static RouteTarget create(RouteType type, Class targetClass) {
    return new RouteTarget(type, targetClass);
  }
}
