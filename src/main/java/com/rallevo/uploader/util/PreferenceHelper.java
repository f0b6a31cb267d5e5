/*
 * Reads longs from a SharedPreferences that callers assign to prefs, giving 0 when prefs is null,
 * the key empty, or the key absent.
 */
package com.rallevo.uploader.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

public final class PreferenceHelper {
    public static SharedPreferences prefs;

    public static long getLong(String key) {
        return (prefs != null && !TextUtils.isEmpty(key)) ? prefs.getLong(key, 0) : 0;
    }

}
