package com.uc.woodpecker.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc.woodpecker.utils.ContextManager;

/**
 * Woodpecker 的本地配置（如悬浮鸟的位置和贴边方向），存在私有 SharedPreferences 中
 */
public final class ConfigStore {
    private static final String PREFS_NAME = "woodpecker_config";

    private static SharedPreferences getPrefs() {
        return ContextManager.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return 未设置时返回 ""
     */
    public static String get(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static void set(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }
}
