package com.uc.base.wa.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Every category store, so that all of them can be written out before an upload.
 */
public final class CacheManager {
    private static final List<WaCacheInterface> caches = new ArrayList<WaCacheInterface>();
    private static volatile boolean flushMarked = false;

    private CacheManager() {
    }

    static void register(WaCacheInterface cache) {
        synchronized (caches) {
            caches.add(cache);
        }
    }

    /**
     * Marks (or unmarks) a flush as due; the next ComponentHub flush then writes the stores.
     */
    public static void markFlushed(boolean marked) {
        flushMarked = marked;
    }

    public static boolean isFlushMarked() {
        return flushMarked;
    }

    public static void flushAll() {
        List<WaCacheInterface> all;
        synchronized (caches) {
            all = new ArrayList<WaCacheInterface>(caches);
        }
        for (WaCacheInterface cache : all) {
            cache.flush();
        }
        flushMarked = false;
    }
}
