/*
 * Reads a map entry as text, returning the default when the key is absent or mapped to null.
 */
package com.alvoro.attr.sdk.util;

import java.util.Map;

public final class MapUtils {
    public static String getValueOrDefault(Map<String, Object> map, String key, String defaultValue) {
        Object value = map.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }
}
