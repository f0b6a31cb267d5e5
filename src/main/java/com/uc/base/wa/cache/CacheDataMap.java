package com.uc.base.wa.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed values of a record besides its plain fields. The maps are created on first get.
 */
public final class CacheDataMap {
    private HashMap<String, String> strings;
    private HashMap<String, DoubleStat> doubles;
    private HashMap<String, StatValue> values;
    private HashMap<String, Long> longs;
    private HashMap<String, Long> longSums;

    public boolean hasStrings() {
        return strings != null && !strings.isEmpty();
    }

    public HashMap<String, String> getStrings() {
        if (strings == null) {
            strings = new HashMap<String, String>();
        }
        return strings;
    }

    public boolean hasDoubles() {
        return doubles != null && !doubles.isEmpty();
    }

    public Map<String, DoubleStat> getDoubles() {
        if (doubles == null) {
            doubles = new HashMap<String, DoubleStat>();
        }
        return doubles;
    }

    public boolean hasValues() {
        return values != null && !values.isEmpty();
    }

    public Map<String, StatValue> getValues() {
        if (values == null) {
            values = new HashMap<String, StatValue>();
        }
        return values;
    }

    public boolean hasLongs() {
        return longs != null && !longs.isEmpty();
    }

    public Map<String, Long> getLongs() {
        if (longs == null) {
            longs = new HashMap<String, Long>();
        }
        return longs;
    }

    public boolean hasLongSums() {
        return longSums != null && !longSums.isEmpty();
    }

    public Map<String, Long> getLongSums() {
        if (longSums == null) {
            longSums = new HashMap<String, Long>();
        }
        return longSums;
    }

    public boolean isEmpty() {
        return !hasStrings() && !hasDoubles() && !hasValues() && !hasLongs() && !hasLongSums();
    }

    /**
     * A double already under the key is summed with the new one, values and counts.
     */
    public static void putDouble(CacheDataMap map, String key, DoubleStat stat) {
        if (map == null || key == null || stat == null) {
            return;
        }
        DoubleStat old = map.getDoubles().get(key);
        if (old == null) {
            map.getDoubles().put(key, stat);
        } else {
            old.value += stat.value;
            old.count += stat.count;
        }
    }

    public static void putLong(CacheDataMap map, String key, Long value) {
        if (map == null || key == null || value == null) {
            return;
        }
        map.getLongs().put(key, value);
    }

    public static void addLong(CacheDataMap map, String key, Long value) {
        if (map == null || key == null || value == null) {
            return;
        }
        Long old = map.getLongSums().get(key);
        map.getLongSums().put(key, old == null ? value : old + value);
    }

    /**
     * Every value as text, for the record: doubles and values as their value, longs as is.
     */
    void copyTo(HashMap<String, String> record) {
        if (hasStrings()) {
            record.putAll(strings);
        }
        if (hasDoubles()) {
            for (Map.Entry<String, DoubleStat> entry : doubles.entrySet()) {
                record.put(entry.getKey(), String.valueOf(entry.getValue().value));
            }
        }
        if (hasValues()) {
            for (Map.Entry<String, StatValue> entry : values.entrySet()) {
                record.put(entry.getKey(), String.valueOf(entry.getValue().value));
            }
        }
        if (hasLongs()) {
            for (Map.Entry<String, Long> entry : longs.entrySet()) {
                record.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        if (hasLongSums()) {
            for (Map.Entry<String, Long> entry : longSums.entrySet()) {
                record.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    @Override
    public String toString() {
        HashMap<String, String> record = new HashMap<String, String>();
        copyTo(record);
        return record.toString();
    }
}
