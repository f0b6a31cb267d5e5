/*
 * Carries one navigation: the parsed URI with its host and path, extras in a lazily created
 * Bundle, and state that resolution and interception fill in along the way. setUri must run before
 * the engine reads host and path, and navigate needs navigator to be set first.
 */
package com.uc.base.router.elements;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.uc.base.router.IInterceptor;
import com.uc.base.router.IRouteCallback;
import com.uc.base.router.impls.interfaces.INavigation;

import java.util.List;
import java.util.Set;

public final class RouteRequest {

  public Uri uri;
  public String path;
  public String host;
  public Bundle extras;
  public Class<?> targetClass;

  /**
   * Seconds the interceptor service waits for the whole chain before it reports a timeout.
   */
  public int timeoutSeconds = 3;
  public boolean skipInterceptors = false;
  private Set<String> keys = null;
  public List<IInterceptor> interceptors = null;
  public Object interruptReason;
  private Throwable error = null;
  public String referUrl;
  public INavigation navigator = null;
  public IRouteCallback callback = null;
  public RouteType type = RouteType.ACTIVITY;

  public final void setType(RouteType routeType) {
    this.type = routeType;
  }

  public final void navigate(Context context, int requestCode) {
    this.navigator.navigation(context, this, requestCode, null);
  }

  public final void setCallback(IRouteCallback routeCallback) {
    this.callback = routeCallback;
  }

  public final IRouteCallback getCallback() {
    return this.callback;
  }

  public final void setUri(String url) {
    uri = Uri.parse(url);
    path = uri.getPath();
    host = uri.getHost();
  }

  public final void setReferUrl(String url) {
    // The URL is also written into extras under a fixed key.
    referUrl = url;
    withString("router_refer_url", url);
  }

  public final Uri getUri() {
    return uri;
  }

  public final String getPath() {
    return path;
  }

  public final Bundle getExtras() {
    return extras;
  }

  public final RouteRequest withString(String key, String value) {
    ensureExtras();
    extras.putString(key, value);
    return this;
  }

  public final RouteRequest withInt(String key, int value) {
    ensureExtras();
    extras.putInt(key, value);
    return this;
  }

  /**
   * The Bundle is created on first use, so extras stays null when nothing was added.
   */
  public final void ensureExtras() {
    if (extras == null) {
      extras = new Bundle();
    }
  }
}
