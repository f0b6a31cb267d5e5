/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): its
 * WebChromeClient, here the plain android.webkit.WebChromeClient.
 */
package android.taobao.windvane.webview;

import android.webkit.WebChromeClient;

public class WVWebChromeClient extends WebChromeClient {
}
