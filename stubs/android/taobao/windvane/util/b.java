/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app calls; in the SDK this is ConfigStorage: b(file, key, default) reads a string from
 * the SDK's preferences file, or the default before the SDK is initialised.
 */
package android.taobao.windvane.util;

import android.content.Context;
import android.taobao.windvane.b_2;

public class b {

    public static String b(String file, String key, String defaultValue) {
        Context context = b_2.context;
        if (context == null) {
            return defaultValue;
        }
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
