/*
 * Wraps one private SharedPreferences file by name; writes use apply(), so they return at once and
 * reach disk asynchronously, while UploadTaskManager reads prefs directly.
 */
package com.elrinix.biubiu.base.upload;

import android.content.Context;
import android.content.SharedPreferences;

final class UploadPrefs {
    SharedPreferences prefs;

    public UploadPrefs(Context context, String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public final void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public final void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
