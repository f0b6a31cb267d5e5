/*
 * String key-value store holding the JSON form of each cached entry, keyed like the cache.
 */
package com.elrinix.xlib.cms;

import java.util.Map;

public interface Storage {
    void put(String key, String value);

    String get(String key);

    Map<String, String> all();

    void remove(String key);

    void clear();
}
