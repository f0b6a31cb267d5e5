/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): its WebView, here a
 * plain android.webkit.WebView with JavaScript on and the WindVane clients set. The SDK's own JS
 * bridge is not there; onActivityResult is the hook its plugins use for results.
 */
package android.taobao.windvane.webview;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

public class WVWebView extends WebView {

    public WVWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WVWebViewClient(context));
        setWebChromeClient(new WVWebChromeClient());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
