/*
 * Shared static settings and executors: a debug switch, an activation expiry, a five-thread pool
 * for network work and a single-thread executor for event uploads.
 */
package com.alvoro.attr.sdk.data;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Constants {
    public static boolean debugEnabled;
    public static boolean stopped = false;
    /**
     * Two hours (7,200,000 ms) after this class is first initialized; ActivateTask stops once the
     * clock passes it.
     */
    public static long expireTime = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
    public static final ExecutorService threadPool = Executors.newFixedThreadPool(5);
    public static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public static String serverUrl = "https://attr.example";
}
