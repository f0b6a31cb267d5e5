/*
 * Wraps one app-private SharedPreferences file as a process-wide singleton reached through
 * Holder.getInstance. init must run with a context before reads or writes take effect: until then
 * each put is silently dropped and each get returns the caller's default. Writes go through apply,
 * so the in-memory values change at once and the file is written in the background. Write errors
 * are logged, not thrown.
 */
package com.alvoro.attr.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvoro.attr.sdk.log.AttrLog;

public final class PrefsStore {

    private SharedPreferences prefs;

    private PrefsStore() {
    }

    public final void putLong(String key, Long value) {
        if (prefs != null) {
            try {
                SharedPreferences.Editor editor = prefs.edit();
                // The Long is unboxed here, so a null value throws inside the try and is logged
                // rather than stored.
                editor.putLong(key, value);
                editor.apply();
            } catch (Exception e) {
                AttrLog.logError("AttrTracker-1.1.2.8", "", e);
            }
        }
    }

    public final void putString(String key, String value) {
        if (prefs != null) {
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, value);
                editor.apply();
            } catch (Exception e) {
                AttrLog.logError("AttrTracker-1.1.2.8", "", e);
            }
        }
    }

    public final void putBoolean(String key, boolean value) {
        if (prefs != null) {
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(key, value);
                editor.apply();
            } catch (Exception e) {
                AttrLog.logError("AttrTracker-1.1.2.8", "", e);
            }
        }
    }

    public final void init(Context context) {
        String key = "a2e033bffd00f78a9defda4bbac36a7c";
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file; calling init again
        // replaces the handle.
        prefs = context.getSharedPreferences(key, 0);
    }

    public final Boolean getBoolean(String key, boolean defaultValue) {
        return prefs != null ? prefs.getBoolean(key, defaultValue) : defaultValue;

    }

    public final String getString(String key, String defaultValue) {
        return prefs != null ? prefs.getString(key, defaultValue) : defaultValue;
    }

    public final long getLong(String key, long defaultValue) {
        return prefs != null ? prefs.getLong(key, defaultValue) : defaultValue;
    }

    public static final class Holder {
        /**
         * The JVM initializes Holder on the first call to getInstance, so the single instance is
         * created lazily and exactly once.
         */
        private static final PrefsStore instance = new PrefsStore();

        public static PrefsStore getInstance() {
            return instance;
        }
    }
}
