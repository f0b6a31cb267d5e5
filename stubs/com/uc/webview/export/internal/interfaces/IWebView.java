/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). A web view of any core, seen as its Android view.
 */
package com.uc.webview.export.internal.interfaces;

import android.view.View;

public interface IWebView {
    View getView();
}
