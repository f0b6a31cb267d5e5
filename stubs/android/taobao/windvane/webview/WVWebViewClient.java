/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): its WebViewClient,
 * here the plain android.webkit.WebViewClient.
 */
package android.taobao.windvane.webview;

import android.content.Context;
import android.webkit.WebViewClient;

public class WVWebViewClient extends WebViewClient {

    protected final Context mContext;

    public WVWebViewClient(Context context) {
        mContext = context;
    }
}
