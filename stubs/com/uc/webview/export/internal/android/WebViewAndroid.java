/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). The system-core web view: a plain android.webkit.WebView.
 */
package com.uc.webview.export.internal.android;

import android.content.Context;
import android.view.View;

import com.uc.webview.export.internal.interfaces.IWebView;

public class WebViewAndroid extends android.webkit.WebView implements IWebView {
    public WebViewAndroid(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }
}
