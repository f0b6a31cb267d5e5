/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). The answer to a JavaScript prompt.
 */
package com.uc.webview.export;

public class JsPromptResult extends JsResult {
    public void confirm(String result) {
    }
}
