package com.uc.woodpecker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 反馈页面草稿与用户信息，存在私有 SharedPreferences "woodpecker" 中
 */
public final class PrefUtils {
    private static final String PREFS_NAME = "woodpecker";

    private static SharedPreferences getPrefs() {
        return ContextManager.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }
}
