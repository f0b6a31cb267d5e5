/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). The system-core provider that the exported WebView delegates
 * to; it holds its WebViewAndroid.
 */
package com.uc.webview.export.internal.android;

public class WebViewProvider {
    public WebViewAndroid webView;
}
