package com.uc.base.wa.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc.base.wa.app.WaApp;
import com.uc.base.wa.prefs.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Upload settings and the upload bookkeeping (times, quota, failures), kept in the "wa_setting"
 * preferences and read into memory by load.
 */
public final class WaSetting {
    private static final String KEY_LAST_UPLOAD = "last_upload_time";
    private static final String KEY_LAST_RETRY = "last_retry_time";
    private static final String KEY_QUOTA = "quota";
    private static final String KEY_FAIL_COUNT = "fail_count";
    private static final String KEY_FAIL_LIMIT = "fail_limit_time";
    private static final String[] KEYS = {KEY_LAST_UPLOAD, KEY_LAST_RETRY, KEY_QUOTA, KEY_FAIL_COUNT, KEY_FAIL_LIMIT};

    private static final HashMap<String, Long> values = new HashMap<String, Long>();
    private static boolean loaded = false;

    private WaSetting() {
    }

    public static long getMobileUploadInterval() {
        return 10L * 60L * 1000L;
    }

    public static long getWifiUploadInterval() {
        return 5L * 60L * 1000L;
    }

    public static long getUploadDelay() {
        return 30L * 1000L;
    }

    /**
     * Most mobile bytes that can be saved up; also the quota earned per day.
     */
    public static long getMaxQuota() {
        return 512L * 1024L;
    }

    /**
     * Most bytes of one upload on wifi.
     */
    public static long getDefaultUploadLimit() {
        return 1024L * 1024L;
    }

    /**
     * Upload results are self-reported up to this level: 3 also reports successes, 4 only
     * failures.
     */
    public static int getReportLevel() {
        return 3;
    }

    public static long getLastUploadTime() {
        return get(KEY_LAST_UPLOAD);
    }

    public static void setLastUploadTime(long time) {
        set(KEY_LAST_UPLOAD, time);
    }

    public static long getLastRetryTime() {
        return get(KEY_LAST_RETRY);
    }

    public static void setLastRetryTime(long time) {
        set(KEY_LAST_RETRY, time);
    }

    public static long getQuota() {
        return get(KEY_QUOTA);
    }

    public static void setQuota(long quota) {
        set(KEY_QUOTA, quota);
    }

    public static long getFailCount() {
        return get(KEY_FAIL_COUNT);
    }

    public static void setFailCount(long count) {
        set(KEY_FAIL_COUNT, count);
    }

    public static void clearFailCount() {
        set(KEY_FAIL_COUNT, 0L);
    }

    public static long getFailLimitTime() {
        return get(KEY_FAIL_LIMIT);
    }

    public static void setFailLimitTime(long time) {
        set(KEY_FAIL_LIMIT, time);
    }

    public static void clearFailLimitTime() {
        set(KEY_FAIL_LIMIT, 0L);
    }

    /**
     * Reads the stored values into memory.
     */
    public static synchronized void load() {
        SharedPreferences prefs = prefs();
        for (String key : KEYS) {
            values.put(key, prefs == null ? 0L : prefs.getLong(key, 0L));
        }
        loaded = true;
    }

    /**
     * A first start gets the full quota, so the first mobile upload is not empty.
     */
    public static synchronized void initQuota() {
        SharedPreferences prefs = prefs();
        if (prefs == null || !prefs.contains(KEY_QUOTA)) {
            set(KEY_QUOTA, getMaxQuota());
        }
    }

    /**
     * Writes every value in memory back to the preferences.
     */
    public static synchronized void save() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Long> entry : values.entrySet()) {
            editor.putLong(entry.getKey(), entry.getValue());
        }
        SharedPrefsUtil.commitEditor(editor);
    }

    private static synchronized long get(String key) {
        if (!loaded) {
            load();
        }
        Long value = values.get(key);
        return value == null ? 0L : value;
    }

    private static synchronized void set(String key, long value) {
        if (!loaded) {
            load();
        }
        values.put(key, value);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            SharedPrefsUtil.commitEditor(prefs.edit().putLong(key, value));
        }
    }

    private static SharedPreferences prefs() {
        Context context = WaApp.getContext();
        return context == null ? null : context.getSharedPreferences("wa_setting", Context.MODE_PRIVATE);
    }
}
