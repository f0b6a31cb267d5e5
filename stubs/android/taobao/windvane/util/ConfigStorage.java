/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): ConfigStorage.
 * getStringVal(file, key, default) reads a string from the SDK's preferences file, or gives the
 * default before the SDK is initialised.
 */
package android.taobao.windvane.util;

import android.content.Context;
import android.taobao.windvane.WindVaneSDK;

public class ConfigStorage {

    public static String getStringVal(String file, String key, String defaultValue) {
        Context context = WindVaneSDK.context;
        if (context == null) {
            return defaultValue;
        }
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
