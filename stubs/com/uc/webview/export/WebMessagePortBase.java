/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). The exported message port.
 */
package com.uc.webview.export;

public class WebMessagePortBase {
}
