/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). The exported settings over the platform ones.
 */
package com.uc.webview.export;

public class WebSettings {
    protected android.webkit.WebSettings webkitSettings;
}
