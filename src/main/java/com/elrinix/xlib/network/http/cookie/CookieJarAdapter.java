/*
 * Bridges OkHttp's cookie handling to a CookieManager that keeps cookies as strings per URL. On a
 * response, each cookie becomes its header text, is filtered by shouldAcceptCookie and is stored
 * as one batch. On a request, the manager's stored string for the URL is split into name/value
 * pairs, filtered by shouldSendCookie and rebuilt as Cookie objects. With a null manager, nothing
 * is saved and no cookies are sent.
 */
package com.elrinix.xlib.network.http.cookie;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.internal.Util;

public final class CookieJarAdapter implements CookieJar {

    private CookieManager cookieManager;

    public CookieJarAdapter(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public final void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookieManager != null) {
            List<String> acceptedCookies = new ArrayList<String>();

            String urlString = url.toString();
            for (Cookie item : cookies) {
                String value = item.toString();
                if (!TextUtils.isEmpty(value) && cookieManager.shouldAcceptCookie(urlString, value)) {
                    acceptedCookies.add(value);
                }
            }

            // The list is stored even when every cookie was rejected, so storeCookie may receive
            // an empty list.
            cookieManager.storeCookie(url.toString(), acceptedCookies);
        }
    }

    @Override
    public final List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<Cookie>();

        if (cookieManager != null) {
            String cookieStr = cookieManager.getCookie(url.toString());
            if (!TextUtils.isEmpty(cookieStr)) {
                cookies.addAll(parseCookies(url, cookieStr));
            }
        }

        return cookies;
    }

    /**
     * Splits a header-style string on semicolons. For a=1; b="x" the first pass yields name a with
     * value 1, and the next yields b with the quotes stripped. A pair without '=' gets an empty
     * value, and empty names are skipped.
     */
    private List<Cookie> parseCookies(HttpUrl url, String cookieString) {
        List<Cookie> cookies = new ArrayList<Cookie>();

        // [;]*[cookie1=xxx;]+[cookie2=xxxx][;]*
        int pos = 0;
        int limit = cookieString.length();
        while (pos < limit) {
            int cookiePairEnd = Util.delimiterOffset(cookieString, pos, limit, ';');

            int pairEqualsSign = Util.delimiterOffset(cookieString, pos, cookiePairEnd, '=');
            String name = Util.trimSubstring(cookieString, pos, pairEqualsSign);
            String value = pairEqualsSign < cookiePairEnd
                    ? Util.trimSubstring(cookieString, pairEqualsSign + 1, cookiePairEnd)
                    : "";

            if (value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }

            if (!TextUtils.isEmpty(name) && cookieManager.shouldSendCookie(url.toString(), name)) {
                // name() and value() reject untrimmed text; domain() canonicalizes the host and
                // marks the cookie as not host-only.
                Cookie.Builder builder = new Cookie.Builder();
                builder.name(name);
                builder.value(value);
                builder.domain(url.host());
                Cookie cookie = builder.build();
                cookies.add(cookie);
            }

            // This steps past the semicolon to the next pair. When no semicolon is left,
            // cookiePairEnd equals limit and the loop ends.
            pos = cookiePairEnd + 1;
        }

        return cookies;
    }

}
