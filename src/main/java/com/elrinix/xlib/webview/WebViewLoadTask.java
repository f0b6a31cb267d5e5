/*
 * Runnable that injects one message into the page by passing it to window.jsBridge.onMessage
 * through loadUrl.
 */
package com.elrinix.xlib.webview;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public final class WebViewLoadTask implements Runnable {
    final JSBridge bridge;
    final String message;
    /**
     * The view is held weakly so a queued task does not keep the WebView alive; if it has been
     * collected, run does nothing.
     */
    final WeakReference viewRef;

    public WebViewLoadTask(JSBridge bridge, String message, WeakReference weakReference) {
        this.bridge = bridge;
        this.message = message;
        this.viewRef = weakReference;
    }

    @Override
    public final void run() {
        String invoke = "javascript:window.jsBridge.onMessage(" + message + ")";
        WebView mWebView = (WebView) this.viewRef.get();
        if (mWebView != null) {
            mWebView.loadUrl(invoke);
        }
    }
}
