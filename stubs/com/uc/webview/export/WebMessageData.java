/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). A message posted to a page.
 */
package com.uc.webview.export;

public class WebMessageData {
    public String data;
}
