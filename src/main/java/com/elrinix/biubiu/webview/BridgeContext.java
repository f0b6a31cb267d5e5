/*
 * Holds the web container that back actions act on, and recognizes system.back in any letter case,
 * rejecting null or empty names.
 */
package com.elrinix.biubiu.webview;

import android.text.TextUtils;

public final class BridgeContext {
    IWebViewContainer container;

    public BridgeContext(IWebViewContainer container) {
        this.container = container;
    }

    public static boolean isSystemBack(String action) {
        return !TextUtils.isEmpty(action) && "system.back".equalsIgnoreCase(action);
    }
}
