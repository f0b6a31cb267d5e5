/*
 * Describes what the bridge needs from a page host: its WebView and a back navigation step.
 */
package com.elrinix.biubiu.webview;

import android.webkit.WebView;

public interface IWebViewContainer {
    WebView getWebView();

    void back();
}
