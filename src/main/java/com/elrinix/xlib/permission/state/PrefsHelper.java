/*
 * Reads and writes boolean flags in the same "permission" preferences file that stores permission
 * states, always through the application context. apply writes to disk asynchronously but updates
 * the in-memory values at once.
 */
package com.elrinix.xlib.permission.state;

import android.content.Context;
import android.content.SharedPreferences;

final class PrefsHelper {
    static void putFlag(Context context, String key, boolean value) {
        context.getApplicationContext().getSharedPreferences("permission", Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }

    static boolean getFlag(Context context, String key, boolean defValue) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("permission",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }
}
