package com.garbeto.media.codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide key/value settings of the current recording session, such as "audio-mixed". reset
 * clears them at the start of a new take.
 */
public final class ConfigManager {

    private static volatile ConfigManager sInstance;

    public final Map<String, String> params = new ConcurrentHashMap<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (ConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ConfigManager();
                }
            }
        }
        return sInstance;
    }

    public void reset() {
        params.clear();
    }

    /**
     * Returns null for a key that was never set.
     */
    public String getValue(String key) {
        return key == null ? null : params.get(key);
    }
}
