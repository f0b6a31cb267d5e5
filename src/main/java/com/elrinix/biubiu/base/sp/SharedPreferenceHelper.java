package com.elrinix.biubiu.base.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.android.newsharedpreferences.SharedPreferencesManager;

import java.util.HashMap;

/**
 * Wrapper over one preferences file. One instance per file, created on first use and kept.
 * Writes use apply(), so they reach disk asynchronously.
 */
public final class SharedPreferenceHelper {

    /**
     * The other preferences files; each is stored under its lower-case name.
     */
    public enum SpFile {
        APP_PARAMS,
        APP_LOGSERVER
    }

    private static final String SETTING = "setting";
    private static final String APP_START = "app_start";
    private static final String CMS_CONFIG = "cms_config";

    private static final HashMap<String, SharedPreferenceHelper> helpers = new HashMap<>();

    public SharedPreferences preferences;

    private SharedPreferenceHelper(Context context, String name) {
        preferences = SharedPreferencesManager.getSharedPreferences(context, name);
    }

    private static SharedPreferenceHelper get(Context context, String name) {
        synchronized (helpers) {
            SharedPreferenceHelper helper = helpers.get(name);
            if (helper == null) {
                helper = new SharedPreferenceHelper(context, name);
                helpers.put(name, helper);
            }
            return helper;
        }
    }

    public static SharedPreferenceHelper getSettingHelper(Context context) {
        return get(context, SETTING);
    }

    public static SharedPreferenceHelper getAppStartHelper(Context context) {
        return get(context, APP_START);
    }

    public static SharedPreferenceHelper getCmsConfigHelper(Context context) {
        return get(context, CMS_CONFIG);
    }

    public static SharedPreferenceHelper getInstance(Context context, SpFile file) {
        return get(context, file.name().toLowerCase());
    }

    /**
     * Returns "" when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * True only when the key holds true.
     */
    public boolean isFlagSet(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
