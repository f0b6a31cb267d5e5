/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). The exported WebView container; the core view is not created
 * here.
 */
package com.uc.webview.export;

import android.content.Context;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
    public WebView(Context context) {
        super(context);
    }

    public static abstract class WebViewVisualStateCallback {
        public abstract void onComplete(long requestId);
    }
}
