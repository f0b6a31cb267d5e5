/*
 * Keeps the process-wide Context in static fields so other utilities can reach it without it being
 * passed around. init stores the first context and its application context and seeds DeviceInfo's
 * screen metrics; later init calls are ignored until release clears both fields.
 */
package com.uc.woodpecker.utils;

import android.content.Context;
import android.util.Log;

public final class ContextManager {
    public static Context context = null;
    static Context appContext = null;

    public static void init(Context newContext) {
        if (context != null) {
            Log.i("ContextManager", "mContext is existed");
            return;
        }
        context = newContext;
        appContext = newContext.getApplicationContext();
        DeviceInfo.initScreenMetrics(appContext);
    }

    public static void release() {
        appContext = null;
        context = null;
    }

    public static Context getAppContext() {
        // When only the plain context is set, the application context is derived lazily, falling
        // back to the context itself if that yields null. With neither set, the precondition
        // throws an AssertionError.
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
        }
        Preconditions.checkArgument(appContext != null, "initialize context first");
        return appContext;
    }
}
