/*
 * A WebView set up for a JavaScript page that talks to native code. The constructor installs a URL
 * filter, applies settings and registers a JSBridge under the name nativeBridge, creating the
 * bridge lazily. setJSBridge swaps in a subclass bridge. onDestroy tears the view down and then
 * releases the bridge.
 */
package com.elrinix.xlib.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class RocketsJSWebView extends WebView {
    private static final String NATIVE_BRIDGE_NAME = "nativeBridge";
    
    protected JSBridge mJSBridge;

    public RocketsJSWebView(Context context) {
        super(context);
        // These steps run inside the constructor, so subclass overrides of configWebSettings or
        // addJSInterface run before the subclass's own field initializers.
        initWebViewSetting();
    }

    protected boolean handleOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    private void initWebViewSetting() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself.
                if (url == null || url.equals("")) {
                    return false;
                }

                Uri uri = Uri.parse(url);
                // The subclass hook takes priority over the scheme rules below.
                if (handleOverrideUrlLoading(view, url)) {
                    return true;
                }
                if (uri.getScheme() != null && uri.getScheme().startsWith("market")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (uri.getScheme() != null && uri.getScheme().startsWith("http")) {
                    return false;
                }
                return true;
            }
        });
        configWebSettings();
        addJSInterface();
    }

    protected void configWebSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMinimumFontSize(10);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        setVerticalScrollBarEnabled(false);
        setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {
                // The toast shows the alert text, and then the default handling still runs.
                Toast.makeText(view.getContext(),"Alert here-"+message,
                        Toast.LENGTH_LONG).show();
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    protected void addJSInterface() {
        addJavascriptInterface(getRocketsJSBridge(), NATIVE_BRIDGE_NAME);
    }

    private JSBridge getRocketsJSBridge() {
        if (mJSBridge == null) {
            mJSBridge = new JSBridge(getContext(), this);
        } 
        return mJSBridge;
    }

    public void setJSBridge(JSBridge jsBridge) {
        this.mJSBridge = jsBridge;
        // Removing first leaves one object under the name; the page sees the new bridge after its
        // next load.
        removeJavascriptInterface(NATIVE_BRIDGE_NAME);
        addJavascriptInterface(mJSBridge, NATIVE_BRIDGE_NAME);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getRocketsJSBridge();
    }

    /**
     * Loading the blank page stops the current content before the view is destroyed. The bridge is
     * released last, so replies still queued find a null view.
     */
    public void onDestroy() {
        clearHistory();
        loadUrl("about:blank");
        onPause();
        removeAllViews();
        destroyDrawingCache();
        destroy();
        if (null != mJSBridge) {
            mJSBridge.release();
        }
    }
}
