/*
 * Hands out one cached preferences object per name, each backed by a ".sp" file next to the
 * platform's XML file for that name. Before returning it, getSharedPreferences copies the platform
 * XML values into the new store once, and records each migrated name in a separate
 * "sp_replace_flag" store so the copy is not repeated.
 */
package com.alibaba.android.newsharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class SharedPreferencesManager {

    /**
     * Keyed by preference name; it is guarded by its own lock, so each name maps to one shared
     * object.
     */
    private static final HashMap<String, Object> instances = new HashMap<>();

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        migrateIfNeeded(context, name);
        return getOrCreateImpl(context, name);
    }

    private static SharedPreferences getOrCreateImpl(Context context, String name) {
        synchronized (instances) {
            if (!instances.containsKey(name)) {

                // invokeMethod returns null when reflection fails, so a null here means the first
                // method was unavailable and the second one is tried.
                File prefsDir = (File) invokeMethod(context, "getSharedPrefsFile",
                        new Class<?>[]{String.class},
                        new Object[]{name});

                if (prefsDir == null) {
                    prefsDir = (File) invokeMethod(context, "getSharedPreferencesPath",
                            new Class<?>[]{String.class},
                            new Object[]{name});
                }

                String spPath = prefsDir.getAbsolutePath();
                // Drops the last four characters and adds ".sp", so a path ending in
                // ".../prefs.xml" becomes ".../prefs.sp".
                spPath = spPath.substring(0, spPath.length() - 4) + ".sp";

                File prefsFile = new File(spPath);
                SharedPreferencesNewImpl impl = new SharedPreferencesNewImpl(prefsFile);

                instances.put(name, impl);
            }

            return (SharedPreferences) instances.get(name);
        }
    }

    /**
     * Once a name is in the flag store it is skipped. The flag is set even when nothing was
     * copied, so the migration runs at most once per name.
     */
    private static synchronized void migrateIfNeeded(Context context, String name) {
        if (context == null) {
            return;
        }
        SharedPreferences replaceFlags = getOrCreateImpl(context, "sp_replace_flag");

        if (!replaceFlags.contains(name)) {

            SharedPreferences spOldImpl = getOrCreateImpl(context, name);
            SharedPreferences.Editor editOldImpl = spOldImpl.edit();
            if (((SharedPreferencesNewImpl) spOldImpl).getModifyCount() <= 1) {
                // copy the values of the platform preferences into the new file.
                SharedPreferences spOldXML = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                Map<String, ?> oldXML = spOldXML.getAll();
                if (oldXML.size() > 0) {
                    for (Map.Entry<String, ?> entry : oldXML.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();

                        // Entries with a null or blank key or a null value are skipped, as are
                        // values of any type other than the five handled below.
                        if (key == null || key.trim().length() <= 0 || value == null) {
                            continue;
                        }
                        if (value instanceof String) {
                            editOldImpl.putString(key, (String) value);
                        } else if (value instanceof Long) {
                            editOldImpl.putLong(key, (Long) value);
                        } else if (value instanceof Integer) {
                            editOldImpl.putInt(key, (Integer) value);
                        } else if (value instanceof Float) {
                            editOldImpl.putFloat(key, (Float) value);
                        } else if (value instanceof Boolean) {
                            editOldImpl.putBoolean(key, (Boolean) value);
                        }
                    }

                    editOldImpl.apply();
                }
            }

            replaceFlags.edit().putBoolean(name, true).apply();
        }

    }

    /**
     * Finds only public methods, via getMethod, and returns null on any failure after printing the
     * stack trace, so callers must check for null.
     */
    private static Object invokeMethod(Object instance, String methodName, Class<?>[] paramsTypes, Object[] params) {
        Object res = null;
        try {
            Method method = instance.getClass().getMethod(methodName, paramsTypes);
            method.setAccessible(true);
            res = method.invoke(instance, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
