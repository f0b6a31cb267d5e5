/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). The answer to a JavaScript dialog.
 */
package com.uc.webview.export;

public class JsResult {
    public void confirm() {
    }

    public void cancel() {
    }
}
