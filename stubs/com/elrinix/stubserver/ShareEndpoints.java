package com.elrinix.stubserver;

import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The link shortener (shortener.example) and the plain web pages the app opens on the web host
 * (mobile-web.example): /terms, /privacy and /view/topicRanking.html.
 * POST /short_url/shorten?app_key=&url_long=&sign= answers ShortenUrlRequest's array
 * [{url_short, url_long, success}]; sign must be the upper-case MD5 of the app's auth key, app_key
 * and url_long. The same long link always gets the same short link, which resolves back to it:
 * GET on the short link answers 302 with the long link as Location. Links live in
 * {@link StubStore#shortLinks}.
 */
final class ShareEndpoints {
    /** The auth key the app signs with (ShortenUrlRequest.authKey). */
    static final String AUTH_KEY = "YOUR_AUTH_KEY";

    private ShareEndpoints() {
    }

    static boolean handles(String service, String path) {
        return service.equals("shortener.example")
                || service.equals("mobile-web.example") && (path.equals("/terms") || path.equals("/privacy")
                || path.equals("/view/topicRanking.html"));
    }

    /** A JSONArray/String to send with 200, a URI to redirect to, or null (404). */
    static Object answer(StubStore store, String service, StubServer.Request r) throws Exception {
        Map<String, String> q = r.params;
        if (service.equals("mobile-web.example")) {
            if (r.path.equals("/terms")) {
                return page("Terms of Use", "By using Biubiu you agree to these terms.");
            } else if (r.path.equals("/privacy")) {
                return page("Privacy Policy", "How Biubiu collects and uses your data.");
            }
            String title = q.get("title") == null ? "" : q.get("title");
            return page("Ranking " + title, "Top members of topic " + q.get("topic_id") + ".");
        }
        if (r.path.equals("/short_url/shorten") && r.method.equals("POST")) {
            String longUrl = q.get("url_long");
            if (longUrl == null || longUrl.isEmpty() || !sign(q.get("app_key"), longUrl).equals(q.get("sign"))) {
                return StubStore.wrap(StubStore.FORBIDDEN, "bad url_long or sign", null);
            }
            String code;
            synchronized (store) {
                code = null;
                for (Map.Entry<String, String> e : store.shortLinks.entrySet()) {
                    if (e.getValue().equals(longUrl)) {
                        code = e.getKey();
                    }
                }
                if (code == null) {
                    code = Integer.toString(1000 + store.shortLinks.size(), 36);
                    store.shortLinks.put(code, longUrl);
                }
            }
            return new JSONArray().put(new JSONObject().put("url_short", "http://" + r.host + "/" + code)
                    .put("url_long", longUrl).put("success", true));
        }
        if (r.method.equals("GET") && r.path.length() > 1) {
            String longUrl;
            synchronized (store) {
                longUrl = store.shortLinks.get(r.path.substring(1));
            }
            return longUrl == null ? null : URI.create(longUrl);
        }
        return null;
    }

    private static String sign(String appKey, String longUrl) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest((AUTH_KEY + appKey + longUrl).getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, md5));
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }
}
