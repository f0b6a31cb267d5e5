/*
 * Extends WindVane's WVWebView with URL interception, web settings and a JavaScript bridge exposed
 * as nativeBridge. The client installed at construction first offers each URL to
 * handleOverrideUrlLoading, then opens market links through an external activity, and otherwise
 * defers to WindVane. Construction then applies settings and registers a default JSBridge.
 * setJSBridge swaps in another bridge, and onDestroy tears the view down and then releases the
 * bridge.
 */
package com.elrinix.biubiu.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebView;
import android.taobao.windvane.webview.WVWebViewClient;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.elrinix.xlib.webview.JSBridge;

public class RocketsWindVaneWebView extends WVWebView {
    /**
     * 客户端提供的bridge name
     */
    private static final String NATIVE_BRIDGE_NAME = "nativeBridge";

    protected JSBridge mJSBridge;

    public RocketsWindVaneWebView(Context context) {
        super(context);
        initWebViewSetting();
    }

    private void initWebViewSetting() {
        WVWebViewClient webViewClient = new WVWebViewClient(getContext()) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The result defaults to handled, so a URL that the subclass hook claims is never
                // passed to WindVane.
                boolean bHandled = true;
                Uri uri = Uri.parse(url);
                if (!RocketsWindVaneWebView.this.handleOverrideUrlLoading(view, url)) {
                    // Any scheme that starts with "market" goes to an external ACTION_VIEW
                    // activity; if that fails, the exception is logged and the URL is still
                    // treated as handled.
                    if (uri.getScheme().startsWith("market")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // NEW_TASK lets startActivity work even when the view's context is not
                            // an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            RocketsWindVaneWebView.this.getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bHandled = true;
                    } else {
                        bHandled = super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return bHandled;
            }
        };
        setWebViewClient(webViewClient);
        // Both calls happen inside the constructor, so subclass overrides of configWebSettings or
        // addJSInterface run before the subclass's own fields are initialized.
        configWebSettings();
        addJSInterface();
    }

    /**
     * Subclass hook: returning true marks the URL as handled and skips the market and WindVane
     * handling.
     */
    protected boolean handleOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    protected void configWebSettings() {
        WebSettings settings = getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Android 5.0 + 兼容模式：阻止 http 脚本、框架等混合内容，图片等仍可加载
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //js
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        // Minimum font size is set to 10.
        settings.setMinimumFontSize(10);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        //设置不显示缩放控件
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        setVerticalScrollBarEnabled(false);

        // Shows the alert text as a long toast and still passes the alert to WindVane's handling.
        setWebChromeClient(new WVWebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Toast.makeText(view.getContext(), "Alert here-"
                        + message, Toast.LENGTH_LONG).show();
                return super.onJsAlert(view, url, message, result);
            }

        });
    }

    protected void addJSInterface() {
        // Creates a default bridge only when none is set yet, so the interface is never registered
        // with a null bridge.
        getRocketsJSBridge();
        addJavascriptInterface(mJSBridge, NATIVE_BRIDGE_NAME);
    }

    private JSBridge getRocketsJSBridge() {
        if (mJSBridge == null) {
            mJSBridge = new JSBridge(getContext(), this);
        }
        return mJSBridge;
    }

    /**
     * The old interface is removed before the new bridge is added under the same name.
     */
    public void setJSBridge(JSBridge jsBridge) {
        this.mJSBridge = jsBridge;
        removeJavascriptInterface(NATIVE_BRIDGE_NAME);
        addJavascriptInterface(mJSBridge, NATIVE_BRIDGE_NAME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does not forward the result; it only makes sure a bridge exists.
        getRocketsJSBridge();
    }

    /**
     * History is cleared and a blank page loaded before pausing and destroying the view; the
     * bridge is released last.
     */
    public void onDestroy() {
        clearHistory();
        loadUrl("about:blank");
        onPause();
        removeAllViews();
        destroyDrawingCache();
        destroy();

        if (mJSBridge != null) {
            mJSBridge.release();
        }
    }


}
