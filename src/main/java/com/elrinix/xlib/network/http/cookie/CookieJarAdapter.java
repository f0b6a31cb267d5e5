package com.elrinix.xlib.network.http.cookie;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.h;
import okhttp3.internal.c;

public final class CookieJarAdapter implements CookieJar {

    private CookieManager cookieManager;

    public CookieJarAdapter(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public final void saveFromResponse(HttpUrl url, List<h> cookies) {
        if (cookieManager != null) {
            List<String> acceptedCookies = new ArrayList<String>();

            String urlString = url.toString();
            for (h item : cookies) {
                String value = item.toString();
                if (!TextUtils.isEmpty(value) && cookieManager.shouldAcceptCookie(urlString, value)) {
                    acceptedCookies.add(value);
                }
            }

            cookieManager.storeCookie(url.toString(), acceptedCookies);
        }
    }

    @Override
    public final List<h> loadForRequest(HttpUrl url) {
        List<h> cookies = new ArrayList<h>();

        if (cookieManager != null) {
            String cookieStr = cookieManager.getCookie(url.toString());
            if (!TextUtils.isEmpty(cookieStr)) {
                cookies.addAll(parseCookies(url, cookieStr));
            }
        }

        return cookies;
    }

    private List<h> parseCookies(HttpUrl url, String cookieString) {
        List<h> cookies = new ArrayList<h>();

        // [;]*[cookie1=xxx;]+[cookie2=xxxx][;]*
        int pos = 0;
        int limit = cookieString.length();
        while (pos < limit) {
            int cookiePairEnd = c.a(cookieString, pos, limit, ';');

            int pairEqualsSign = c.a(cookieString, pos, cookiePairEnd, '=');
            String name = c.c(cookieString, pos, pairEqualsSign);
            String value = pairEqualsSign < cookiePairEnd
                    ? c.c(cookieString, pairEqualsSign + 1, cookiePairEnd)
                    : "";

            if (value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }

            if (!TextUtils.isEmpty(name) && cookieManager.shouldSendCookie(url.toString(), name)) {
                h.a builder = new h.a();
                if (name == null) {
                    throw new NullPointerException("name == null");
                }
                if (!name.trim().equals(name)) {
                    throw new IllegalArgumentException("name is not trimmed");
                }
                builder.a = name;
                if (value == null) {
                    throw new NullPointerException("value == null");
                }
                if (!value.trim().equals(value)) {
                    throw new IllegalArgumentException("value is not trimmed");
                }
                builder.b = value;
                String host = url.b;
                if (host == null) {
                    throw new NullPointerException("domain == null");
                }
                String domain = c.a(host);
                if (domain == null) {
                    throw new IllegalArgumentException("unexpected domain: " + host);
                }
                builder.d = domain;
                builder.i = false;
                h cookie = new h(builder);
                cookies.add(cookie);
            }

            pos = cookiePairEnd + 1;
        }

        return cookies;
    }

}
