package com.elrinix.biubiu.base.route;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.common.util.net.URLUtil;
import com.uc.base.router.IInterceptor;
import com.uc.base.router.IRouteCallback;
import com.uc.base.router.InterceptorCallback;
import com.uc.base.router.Router;
import com.uc.base.router.elements.RouteRequest;
import com.uc.base.router.elements.RouteType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens app URLs through com.uc.base.router.Router. Until markReady() runs, the router is not
 * set up for navigation: every URL opened before then is kept in pendingUrls and replayed later by
 * Navigator.PendingNavigationTask.
 */
public final class RouteHelper {

    public static final String SCHEME = "rocketsbiu";

    public static final Navigator navigator = new Navigator();

    private static volatile boolean ready = false;

    private static final List<String> pendingUrls = new CopyOnWriteArrayList<>();

    private RouteHelper() {
    }

    /**
     * The object given to Router.register. Every host resolves through the generated
     * com.uc.base.router.apt.Fabricator$$host classes, so the navigator declares no RouteAction
     * handlers of its own.
     */
    public static Object getRouteTable() {
        return navigator;
    }

    /**
     * From now on URLs are routed at once instead of being queued.
     */
    public static void markReady() {
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * The URLs queued before markReady(); the caller copies and clears it.
     */
    public static List<String> getPendingUrls() {
        return pendingUrls;
    }

    /**
     * Turns the forms used in the app into a router URL: "video?vid=1" gets the rocketsbiu
     * scheme, a web link carrying rocketsbiu_router is replaced by that URL, any other web link is
     * opened in the common web page. Returns null for other schemes.
     */
    static String toRouterUrl(String url) {
        // Only a ':' before the query marks a scheme; a short form may carry a URL in its query.
        int queryStart = url.indexOf('?');
        if ((queryStart < 0 ? url : url.substring(0, queryStart)).indexOf(':') < 0) {
            return SCHEME + "://" + url;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (SCHEME.equals(scheme)) {
            return url;
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            String inner = uri.isHierarchical() ? uri.getQueryParameter("rocketsbiu_router") : null;
            if (!TextUtils.isEmpty(inner)) {
                return toRouterUrl(inner);
            }
            return SCHEME + "://common_web?path=web_win&router_refer_url=" + Uri.encode(url);
        }
        return null;
    }

    public static final class Navigator {

        /**
         * Opens url with from as its "spm". requestCode is passed to startActivityForResult when
         * context is an Activity; flags above 0 replace the intent flags. callback may be null.
         */
        public void openPage(String from, String url, Context context, int requestCode, int flags,
                             IRouteCallback callback) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (!TextUtils.isEmpty(from)) {
                url = URLUtil.addQueryParam(url, "spm", from);
            }
            RouteRequest request = createRequest(url);
            if (request == null) {
                return;
            }
            if (flags > 0) {
                request.withInt("with_flags", flags);
            }
            request.setCallback(callback);
            request.navigate(context != null ? context : defaultContext(), requestCode);
        }

        /**
         * Returns false when url is no app URL; true once it has been handed to the router.
         */
        public boolean navigate(String url, Context context) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            RouteRequest request = createRequest(url);
            if (request == null) {
                return false;
            }
            request.navigate(context != null ? context : defaultContext(), -1);
            return true;
        }

        /**
         * The query parameters become string extras, which the router passes on as the
         * "router_extra" bundle.
         */
        static RouteRequest createRequest(String url) {
            String routerUrl = toRouterUrl(url);
            if (routerUrl == null) {
                return null;
            }
            RouteRequest request = Router.createRequest(routerUrl);
            if (TextUtils.isEmpty(request.host)) {
                return null;
            }
            Uri uri = request.uri;
            for (String key : uri.getQueryParameterNames()) {
                request.withString(key, uri.getQueryParameter(key));
            }
            // A node such as the JS bridge is marked routenodetype=INNER, on the link or on the web
            // link that carries it; every other route opens an activity.
            if (url.contains("routenodetype=" + RouteType.INNER.name())) {
                request.setType(RouteType.INNER);
            }
            return request;
        }

        static Context defaultContext() {
            return AppGlobals.getActivity() != null ? AppGlobals.getActivity() : AppGlobals.getContext();
        }

        /**
         * Holds every route back until markReady(): the URL goes to pendingUrls and the request
         * is interrupted.
         */
        public static final class RouteInterceptor implements IInterceptor {
            @Override
            public boolean isNeedIntercept(String path) {
                return !ready;
            }

            @Override
            public void process(RouteRequest routeRequest, InterceptorCallback callback) {
                if (ready) {
                    callback.onContinue(routeRequest);
                    return;
                }
                pendingUrls.add(routeRequest.uri.toString());
                callback.onInterrupt(routeRequest, new IllegalStateException("router not ready"));
            }
        }

        /**
         * Replays the URLs queued before the router was ready, in their order.
         */
        public static final class PendingNavigationTask implements Runnable {
            private final List<String> urls;

            public PendingNavigationTask(List<String> urls) {
                this.urls = urls;
            }

            @Override
            public void run() {
                for (String url : urls) {
                    navigator.navigate(url, defaultContext());
                }
            }
        }
    }
}
