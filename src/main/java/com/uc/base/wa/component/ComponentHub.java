package com.uc.base.wa.component;

import com.uc.base.wa.cache.CacheManager;

import java.util.HashMap;

/**
 * Shared counters of the SDK and the flush of cached records to files.
 */
public final class ComponentHub {

    public static final class Holder {
        public static final ComponentHub INSTANCE = new ComponentHub();
    }

    private final HashMap<String, Long> counts = new HashMap<String, Long>();

    private ComponentHub() {
    }

    public synchronized void addCount(String key, long delta) {
        Long count = counts.get(key);
        counts.put(key, (count == null ? 0L : count) + delta);
    }

    public synchronized long getCount(String key) {
        Long count = counts.get(key);
        return count == null ? 0L : count;
    }

    /**
     * Writes the records of every cache to its file when forced or when a flush was marked.
     */
    public void flush(boolean force) {
        if (force || CacheManager.isFlushMarked()) {
            CacheManager.flushAll();
        }
    }
}
