/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). Marks the SDK's public API; it carries nothing at run time.
 */
package com.uc.webview.export.annotations;

public @interface Api {
}
