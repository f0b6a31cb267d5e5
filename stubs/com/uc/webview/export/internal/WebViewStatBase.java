/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). Shared state of the web-view visibility statistics: resumed
 * is 1 while some web view is shown, webViews the tracked views.
 */
package com.uc.webview.export.internal;

import android.os.Handler;
import android.os.Looper;

import com.uc.webview.export.internal.interfaces.IWebView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class WebViewStatBase {
    public static int resumed;
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static Set<IWebView> webViews = new CopyOnWriteArraySet<IWebView>();

    public abstract void onWindowVisibilityChanged(IWebView webView, int visibility);

    public abstract void onViewDetached(IWebView webView);
}
