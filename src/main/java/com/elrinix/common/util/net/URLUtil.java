package com.elrinix.common.util.net;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL工具
 * <p>
 * The url may be a full URL or a bare route such as "user" or "profile_follow?list_type=following".
 * Values are appended as given: callers encode a value that needs it (a nested URL, for example)
 * with {@link #encode(String)} first, and the router decodes each value once.
 */
public final class URLUtil {

    /**
     * Adds key=value to the query, after "?" when the url has no query yet and after "&" otherwise,
     * keeping any "#fragment" at the end. A null value is added as an empty one. A null url is
     * treated as "", and an empty key leaves the url unchanged.
     */
    public static String appendParam(String url, String key, String value) {
        if (url == null) {
            url = "";
        }
        if (key == null || key.length() == 0) {
            return url;
        }
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        StringBuilder sb = new StringBuilder(url);
        int query = url.indexOf('?');
        if (query < 0) {
            sb.append('?');
        } else if (query != url.length() - 1 && !url.endsWith("&")) {
            sb.append('&');
        }
        sb.append(key).append('=').append(value == null ? "" : value);
        return sb.append(fragment).toString();
    }

    public static String addParam(String url, String key, String value) {
        return appendParam(url, key, value);
    }

    public static String buildUrl(String url, String key, String value) {
        return appendParam(url, key, value);
    }

    public static String appendQueryParam(String url, String key, String value) {
        return appendParam(url, key, value);
    }

    public static String addQueryParam(String url, String key, String value) {
        return appendParam(url, key, value);
    }

    /**
     * base + "/" + segment + "/" + value, with no doubled "/" where base ends with one.
     */
    public static String appendPath(String base, String segment, String value) {
        StringBuilder sb = new StringBuilder(base == null ? "" : base);
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/') {
            sb.append('/');
        }
        sb.append(segment).append('/').append(value);
        return sb.toString();
    }

    /**
     * The decoded value of the first key=value in the query, "" for a key with no value, or null
     * when the key is absent.
     */
    public static String getParam(String url, String key) {
        String raw = getRawParam(url, key);
        return raw == null ? null : decode(raw);
    }

    public static String getQueryParam(String url, String key) {
        return getParam(url, key);
    }

    /**
     * The value of key, or defaultItems when the url does not carry a non-empty one.
     */
    public static String getParamItems(String url, String key, String defaultItems) {
        String items = getParam(url, key);
        return items == null || items.length() == 0 ? defaultItems : items;
    }

    /**
     * Drops every key=value of this key from the query, and the "?" when nothing is left.
     */
    public static String removeParam(String url, String key) {
        if (url == null || key == null || key.length() == 0) {
            return url;
        }
        int query = url.indexOf('?');
        if (query < 0) {
            return url;
        }
        String fragment = "";
        String rest = url.substring(query + 1);
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            fragment = rest.substring(hash);
            rest = rest.substring(0, hash);
        }
        StringBuilder kept = new StringBuilder();
        for (String pair : rest.split("&")) {
            if (pair.length() == 0 || pair.equals(key) || pair.startsWith(key + "=")) {
                continue;
            }
            if (kept.length() > 0) {
                kept.append('&');
            }
            kept.append(pair);
        }
        StringBuilder sb = new StringBuilder(url.substring(0, query));
        if (kept.length() > 0) {
            sb.append('?').append(kept);
        }
        return sb.append(fragment).toString();
    }

    public static String removeQueryParam(String url, String key) {
        return removeParam(url, key);
    }

    /**
     * UTF-8 URL-encoding; null for a null input.
     */
    public static String encode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * A value made safe to place in a parameter, i.e. URL-encoded; null stays null.
     */
    public static String formatParam(String s) {
        return encode(s);
    }

    /**
     * The path of the url, without scheme, host, query and fragment; "" when there is none.
     */
    public static String getPath(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int hash = url.indexOf('#');
        if (hash >= 0 && hash < end) {
            end = hash;
        }
        String path = url.substring(0, end);
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash >= 0 ? path.substring(slash) : "";
        }
        return path;
    }

    /**
     * URL-encodes the value of key in place, for a parameter that was added raw (e.g. a Base64
     * value with '+', '/' or '='). The url is returned unchanged when it does not carry the key.
     */
    public static String processUrl(String url, String key) {
        String raw = getRawParam(url, key);
        if (raw == null || raw.length() == 0) {
            return url;
        }
        int start = findParam(url, key) + key.length() + 1;
        return url.substring(0, start) + encode(raw) + url.substring(start + raw.length());
    }

    private static String getRawParam(String url, String key) {
        int index = findParam(url, key);
        if (index < 0) {
            return null;
        }
        int start = index + key.length();
        if (start >= url.length() || url.charAt(start) != '=') {
            return "";
        }
        start++;
        int end = start;
        while (end < url.length() && url.charAt(end) != '&' && url.charAt(end) != '#') {
            end++;
        }
        return url.substring(start, end);
    }

    /**
     * Index of the first query parameter named key, or -1.
     */
    private static int findParam(String url, String key) {
        if (url == null || key == null || key.length() == 0) {
            return -1;
        }
        int query = url.indexOf('?');
        if (query < 0) {
            return -1;
        }
        int hash = url.indexOf('#', query);
        int limit = hash >= 0 ? hash : url.length();
        int index = query + 1;
        while (index < limit) {
            int end = url.indexOf('&', index);
            if (end < 0 || end > limit) {
                end = limit;
            }
            if (url.startsWith(key, index)
                    && (index + key.length() == end || url.charAt(index + key.length()) == '=')) {
                return index;
            }
            index = end + 1;
        }
        return -1;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
