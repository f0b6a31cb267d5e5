/*
 * Static entry points for opening app routes. Every openUrl variant ends in
 * RouteHelper.navigator.openPage and fills in defaults on the way: the current activity, or the
 * application context when there is none, request code 2457, flags -1 and no callback. tryOpenUrl
 * prepares the url itself and returns the navigator's navigate result. NavigationCallback adapts
 * an INavCallback to the router's IRouteCallback.
 */
package com.elrinix.biubiu.base.route;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.net.URLUtil;
import com.uc.base.router.IRouteCallback;
import com.uc.base.router.elements.RouteRequest;

public final class RocketsRouter {
    /**
     * The context is resolved at call time, so a caller outside any activity still gets the
     * application context.
     */
    public static void openUrlFrom(@NonNull String from, String url) {
        openUrlIn(from, url, AppGlobals.getActivity() != null? AppGlobals.getActivity(): AppGlobals.getContext(), 2457) ;
    }
    public static void openUrlIn(@NonNull String from, String url, Context context, int requestCode) {
        openUrlIn(from, url, context, requestCode, -1) ;
    }

    public static void openUrlIn(@NonNull String from, String url, Context context, int requestCode, int flags) {
        openUrlWithCallback(from, url, context, requestCode, flags, null);
    }

    public static void openUrlWithCallback(@NonNull String from, String url,
                                           Context context, int requestCode, int flags,
                                           IRouteCallback callback) {
        RouteHelper.navigator.openPage(from, url, context, requestCode, flags, callback);
    }

    /**
     * The deprecated forms pass an empty string as from.
     */
    @Deprecated
    public static void openUrl(String url) {
        openUrlIn("", url, AppGlobals.getActivity() != null? AppGlobals.getActivity(): AppGlobals.getContext(), 2457);
    }

    @Deprecated
    public static void openUrlIn(String url, Context context, int requestCode) {
        openUrlIn("", url, context, requestCode, -1);
    }

    public interface INavCallback {
        void onNavCallback(Bundle endParams) ;
    }

    public static final class NavigationCallback implements IRouteCallback {
        final RocketsRouter.INavCallback callback;

        public NavigationCallback(RocketsRouter.INavCallback callback) {
            this.callback = callback;
        }

        /**
         * The "callback" bundle from the request extras goes to the wrapped INavCallback whatever
         * statusCode is.
         */
        @Override
        public final void onRouteAction(RouteRequest request, IRouteCallback.RouteStatusCode statusCode) {
            Bundle bundle = request.getExtras().getBundle("callback") ;
            this.callback.onNavCallback(bundle);
        }
    }

    public static boolean tryOpenUrl(String url, Context context, String from) {
        if (StringUtil.isEmpty(url)) {
            return false ;
        }
        if (StringUtil.isNotEmpty(from)) {
            url = URLUtil.addQueryParam(url, "spm", from);
        }
        String queryParameter;
        // Webview links are rewritten to the common_web route. The url parameter is decoded by
        // getQueryParameter and inserted as router_refer_url re-encoded, so its own query stays in it.
        if (url.startsWith("rocketsbiu://webview")) {
            queryParameter = Uri.parse(url).getQueryParameter("url");
            url = "rocketsbiu://common_web?path=web_win&router_refer_url=" + Uri.encode(queryParameter);
        }
        return RouteHelper.navigator.navigate(url, context);
    }
}
