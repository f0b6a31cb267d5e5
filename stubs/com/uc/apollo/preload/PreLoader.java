/*
 * Stand-in for the UC Apollo video player SDK (com.uc.apollo, not served): the video preloader.
 * Nothing is downloaded; the stand-in keeps the queued urls by key.
 */
package com.uc.apollo.preload;

import java.util.LinkedHashMap;
import java.util.Map;

public class PreLoader {

    private static final Map<String, String> queued = new LinkedHashMap<>();

    public static synchronized void add(String key, String url, Map<String, String> headers, PreloadListener listener) {
        queued.put(key, url);
    }

    public static synchronized void remove(String key) {
        queued.remove(key);
    }
}
