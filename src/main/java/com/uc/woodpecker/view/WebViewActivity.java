package com.uc.woodpecker.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a woodpecker web page. The bundle extra "woodpeckerWebviewActivity" may carry "url"; with
 * "isUpdate" true the update page is shown, otherwise the inner-user page.
 */
public class WebViewActivity extends Activity {
    static final String UPDATE_URL = "https://reports.example/woodpecker/update";
    static final String INNER_URL = "https://reports.example/woodpecker/inner";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle params = getIntent().getBundleExtra("woodpeckerWebviewActivity");
        String url = params != null ? params.getString("url") : null;
        if (url == null) {
            url = params != null && params.getBoolean("isUpdate", false) ? UPDATE_URL : INNER_URL;
        }
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
