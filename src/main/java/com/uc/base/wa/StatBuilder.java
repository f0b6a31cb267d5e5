package com.uc.base.wa;

import com.uc.base.wa.cache.CacheData;
import com.uc.base.wa.cache.StatValue;

import java.util.Map;

/**
 * Builds the data of one record. Null keys and values are skipped.
 */
public final class StatBuilder {
    public final CacheData cacheData = new CacheData();

    public StatBuilder put(String key, String value) {
        if (key != null && value != null) {
            cacheData.getFields().put(key, value);
        }
        return this;
    }

    public StatBuilder putAll(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * A value with its count and maximum. The record counts as aggregated, so it is stored as is.
     */
    public StatBuilder putValue(String key, double value, int count, double max) {
        cacheData.aggregated = true;
        if (key != null) {
            cacheData.getDataMap().getValues().put(key, new StatValue(value, count, max));
        }
        return this;
    }

    public boolean isEmpty() {
        return !cacheData.isValid();
    }
}
