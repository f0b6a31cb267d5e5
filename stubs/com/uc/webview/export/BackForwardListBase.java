/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). The exported back/forward list over the platform one.
 */
package com.uc.webview.export;

import android.webkit.WebBackForwardList;

public class BackForwardListBase {
    protected WebBackForwardList backForwardList;
}
