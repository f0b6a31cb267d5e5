/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). The geolocation-permission store behind GeolocationPermissions.
 */
package com.uc.webview.export.internal.interfaces;

import android.webkit.ValueCallback;

import java.util.Set;

public interface IGeolocationPermissions {
    void getOrigins(ValueCallback<Set<String>> callback);

    void getAllowed(String origin, ValueCallback<Boolean> callback);

    void clear(String origin);

    void allow(String origin);

    void clearAll();
}
