/*
 * Resolves a route request to an activity or fragment class, a per-host fabricator, or an
 * annotated handler method, and then dispatches it. fabricate first attaches the host's
 * interceptor when that interceptor wants the path, then looks up targets. dispatch later tries
 * handler methods and falls back to the fabricator that fabricate cached, so fabricate has to run
 * first for that fallback to work. Interceptors, fabricators and targets are loaded by reflection
 * from generated classes named after the host and kept in per-host maps, while handlers come from
 * objects passed to injectRouteNode.
 */
package com.uc.base.router.impls;

import com.uc.base.router.IFabricator;
import com.uc.base.router.IInterceptor;
import com.uc.base.router.annotation.RouteAction;
import com.uc.base.router.elements.RouteHandler;
import com.uc.base.router.elements.RouteRequest;
import com.uc.base.router.elements.RouteTarget;
import com.uc.base.router.elements.RouteType;
import com.uc.base.router.impls.interfaces.IFabricateEngine;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FabricateEngineImpl implements IFabricateEngine {

  private Map<String, IInterceptor> interceptors = null;
  private Map<String, IFabricator> fabricators = null;
  /**
   * Keyed by the RouteAction path, which dispatch compares with the host followed by the path, so
   * that value has to include the host.
   */
  private Map<String, RouteHandler> handlers = null;
  private Map<String, RouteTarget> targets = null;

  public FabricateEngineImpl() {
    this.interceptors = new HashMap();
    this.fabricators = new HashMap();
    this.handlers = new HashMap();
    this.targets = new HashMap();
  }

  @Override
  public final boolean fabricate(RouteRequest routeRequest) {
    if (routeRequest != null && !routeRequest.skipInterceptors) {
      String requestHost = routeRequest.host;
      IInterceptor interceptor = this.interceptors.get(requestHost);
      if (interceptor == null) {
        // Only successful loads are cached, so a host without an interceptor class is looked up
        // again on each request.
        IInterceptor loaded = loadInterceptor(routeRequest.host);
        if (loaded != null) {
          this.interceptors.put(routeRequest.host, loaded);
        }
        interceptor = loaded;
      }
      if (interceptor != null) {
        if (interceptor.isNeedIntercept(routeRequest.path)) {
          if (routeRequest.interceptors == null) {
            routeRequest.interceptors = new ArrayList<>();
          }
          routeRequest.interceptors.add(interceptor);
        }
      }
    }
    // The request is already resolvable when a fabricator is cached for the host or a handler
    // exists for its key, for example key user/profile for host user and path /profile.
    boolean unresolved = this.fabricators.get(routeRequest.host) == null
        && this.handlers.get(routeRequest.host + routeRequest.path) == null;
    boolean found;
    if (unresolved) {
      String host = routeRequest.host;
      RouteTarget routeTarget = this.targets.get(host);
      if (routeTarget == null) {
        String classSuffix = ".Fabricator$$" + host;
        try {
          // The generated class registers its route targets into the given map
          Class.forName("com.uc.base.router.apt" + classSuffix).getDeclaredConstructor(
              HashMap.class).newInstance(targets);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
        routeTarget = this.targets.get(host);
      }
      found = routeTarget != null;
      if (found) {
        routeRequest.type = routeTarget.type;
        // Other target types count as unresolved here and go on to the fabricator lookup below.
        if (!(routeRequest.type == RouteType.ACTIVITY
            || routeRequest.type == RouteType.FRAGMENT)) {
          found = false;
        } else {
          routeRequest.targetClass = routeTarget.targetClass;
          found = true;
        }
      }
    } else {
      found = true;
    }
    if (!found) {
      IFabricator fabricator = this.fabricators.get(routeRequest.host);
      if (fabricator == null) {
        // Uses the same generated class name as the target loader above, but builds it through its
        // no-argument constructor.
        fabricator = loadFabricator(routeRequest.host);
        if (fabricator != null) {
          this.fabricators.put(routeRequest.host, fabricator);
        }
      }
      found = fabricator != null;
    }
    return found;
  }

  @Override
  public final boolean dispatch(RouteRequest routeRequest) {
    RouteHandler routeHandler;
    String key = routeRequest.host + routeRequest.path;
    RouteHandler exactHandler = this.handlers.get(key);
    if (exactHandler == null) {
      // Retry with the trailing slash toggled
      if (key.endsWith("/")) {
        // For example, user/profile/ becomes user/profile, and user/profile becomes user/profile/.
        key = key.substring(0, key.length() - 1);
      } else {
        key = key + "/";
      }
      routeHandler = this.handlers.get(key);
    } else {
      routeHandler = exactHandler;
    }
    if (routeHandler != null) {
      try {
        // The previous accessibility flag is restored after a normal call.
        boolean isAccessible = routeHandler.method.isAccessible();
        routeHandler.method.setAccessible(true);
        // The handler receives the request only when it declares parameters; otherwise it is
        // called with none.
        if (routeHandler.method.getParameterTypes().length > 0) {
          routeHandler.method.invoke(routeHandler.target, routeRequest);
        } else {
          routeHandler.method.invoke(routeHandler.target);
        }
        routeHandler.method.setAccessible(isAccessible);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
      // A handler was found, so true is returned even if the invocation threw.
      return true;
    }
    // Only fabricators cached by an earlier fabricate call are consulted here.
    IFabricator fabricator = this.fabricators.get(routeRequest.host);
    if (fabricator != null) {
      return fabricator.dispatch(routeRequest);
    }
    return false;
  }

  @Override
  public final void removeRouteNode(Object routeTable) {
    // Removing through the iterator avoids ConcurrentModificationException, and every handler
    // registered on an equal object is dropped.
    Iterator<Map.Entry<String, RouteHandler>> iterator = this.handlers.entrySet().iterator();
    while (iterator.hasNext()) {
      if (iterator.next().getValue().target.equals(routeTable)) {
        iterator.remove();
      }
    }
  }

  @Override
  public final void injectRouteNode(Object routeTable) {
    // getDeclaredMethods skips inherited methods, and a later put for the same path replaces the
    // earlier handler.
    for (Method method : routeTable.getClass().getDeclaredMethods()) {
      RouteAction routeAction = method.getAnnotation(RouteAction.class);
      if (routeAction != null) {
        this.handlers.put(routeAction.path(),
            new RouteHandler(routeTable, method));
      }
    }
  }

  private static IFabricator loadFabricator(String host) {
    try {
      return (IFabricator) Class.forName(
          "com.uc.base.router.apt.Fabricator$$" + host).newInstance();
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    }
  }

  /**
   * A failure prints a stack trace and returns null, which fabricate treats as no interceptor.
   */
  private static IInterceptor loadInterceptor(String host) {
    try {
      return (IInterceptor) Class.forName(
          "com.uc.base.router.apt.INTERCEPTOR$$" + host).newInstance();
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    }
  }
}
