package com.uc.base.router.elements;

/**
 * Kind of a route target: an activity or fragment class to open, or an INNER node whose
 * fabricator dispatches the request to a method.
 */
public enum RouteType {
  ACTIVITY,
  FRAGMENT,
  INNER
}
