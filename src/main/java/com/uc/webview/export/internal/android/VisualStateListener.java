/*
 * A platform visual-state callback that holds its owning web view and the SDK callback it was
 * created for. Its completion method does nothing with the request id.
 */
package com.uc.webview.export.internal.android;

import android.webkit.WebView;

final class VisualStateListener extends WebView.VisualStateCallback {

    VisualStateListener(WebViewAndroid target,
            com.uc.webview.export.WebView.WebViewVisualStateCallback callback) {
        owner = target;
        this.callback = callback;
    }

    @Override
    public final void onComplete(long requestId) {}

    final com.uc.webview.export.WebView.WebViewVisualStateCallback callback;
    final WebViewAndroid owner;
}
