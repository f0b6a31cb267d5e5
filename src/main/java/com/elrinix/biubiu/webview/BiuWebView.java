/*
 * WebView that intercepts app-route links: handleOverrideUrlLoading sends them to RocketsRouter
 * and reports each routed or passed-through URL to the optional IWebActionCallback given at
 * construction. It also tags the user agent with the app version.
 */
package com.elrinix.biubiu.webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.common.util.os.AppContext;
import com.elrinix.common.util.os.PackageUtil;
import com.uc.base.router.elements.RouteType;

public class BiuWebView extends RocketsWindVaneWebView {

    /**
     * Query parameter and value asking to keep the page: with close=0 the callback is told the
     * route was not handled.
     */
    private static final String CLOSE = "close";

    private static final String CLOSE_CANCEL = "0";

    private IWebActionCallback mWebActionCallback;

    public BiuWebView(Context context, IWebActionCallback callback) {
        super(context);
        mWebActionCallback = callback;
    }

    public interface IWebActionCallback {

        void onOverrideUrlLoadingCallback(String url, boolean result);

    }

    @Override
    protected boolean handleOverrideUrlLoading(WebView webView, String url) {
        // A null URL, or one without a scheme, returns false and skips the callback.
        boolean handled = false;
        if (null != url) {
            Uri schemeUri = Uri.parse(url);
            String scheme = schemeUri.getScheme();
            if (null != scheme) {
                // Either the rocketsbiu scheme or the rocketsbiu_router marker anywhere in the URL
                // sends it to the router, with its spm query parameter passed along.
                if (scheme.equals("rocketsbiu") || url.contains("rocketsbiu_router")) {
                    String innerRoute = handleInnerRoutePath(url);
                    RocketsRouter.tryOpenUrl(innerRoute, webView.getContext(), schemeUri.getQueryParameter("spm"));
                    if (!CLOSE_CANCEL.equals(schemeUri.getQueryParameter(CLOSE))) {
                        handled = true;
                    }
                    if (null != mWebActionCallback) {
                        mWebActionCallback.onOverrideUrlLoadingCallback(innerRoute, handled);
                    }
                    handled = true;

                } else {
                    // Other schemes are left to the WebView and reported with result false.
                    if (null != mWebActionCallback) {
                        mWebActionCallback.onOverrideUrlLoadingCallback(url, false);
                    }
                }
            }
        }
        return handled;
    }

    @Override
    protected void configWebSettings() {
        // super runs first, so the user agent read below is whatever the base setup left.
        super.configWebSettings();
        WebSettings settings = getSettings();
        String ua = settings.getUserAgentString();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ua).append(" Biubiu/");

        PackageInfo info = PackageUtil.getInstance().findPackageInfo(AppContext.getContext()
                .getPackageName());

        // 末尾加上版本号
        stringBuilder.append(info != null ? info.versionName : "");
        settings.setUserAgentString(stringBuilder.toString());
    }

    /**
     * Appends "&routenodetype=INNER" only when the URL contains the percent-encoded inner meme
     * link, with the leading ampersand joining it to the existing query; other URLs come back
     * unchanged.
     */
    private String handleInnerRoutePath(String orgUrlWithoutSpm) {
        String handledUrl = orgUrlWithoutSpm;
        // 内部链接需要带上路由节点类型
        final String INNER_LINK = "rocketsbiu%3A%2F%2Fmeme%2F";
        if (orgUrlWithoutSpm.contains(INNER_LINK)) {
            handledUrl = orgUrlWithoutSpm + "&routenodetype=" + RouteType.INNER.name();
        }
        return handledUrl;
    }

}
