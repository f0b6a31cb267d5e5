/*
 * Storage and policy hooks called by CookieJarAdapter: cookies are kept as strings keyed by URL,
 * with accept and send filters.
 */
package com.elrinix.xlib.network.http.cookie;

import java.util.List;

public interface CookieManager {

    void storeCookie(String url, List<String> value);

    String getCookie(String url);

    boolean shouldAcceptCookie(String url, String cookie);

    boolean shouldSendCookie(String url, String cookieName);

}
