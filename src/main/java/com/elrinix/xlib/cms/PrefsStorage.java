/*
 * Persists string key/value pairs in one private SharedPreferences file, and every write is
 * committed through apply().
 */
package com.elrinix.xlib.cms;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 基于 SharedPreferences 的存储
 */
public final class PrefsStorage implements Storage {

    private SharedPreferences prefs;

    public PrefsStorage(Context context) {
        // All instances open the same preferences file name, so separate PrefsStorage objects see
        // one another's entries.
        prefs = context.getSharedPreferences("com_elrinix_xlib_config", Context.MODE_PRIVATE);
    }

    @Override
    public final void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public final void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    @Override
    public final String get(String key) {
        // Returns null for a key that was never stored.
        return prefs.getString(key, null);
    }

    @Override
    public final Map<String, String> all() {
        //noinspection unchecked
        return (Map<String, String>) prefs.getAll();
    }

    @Override
    public final void clear() {
        prefs.edit().clear().apply();
    }
}
