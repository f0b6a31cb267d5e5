/*
 * Lazily reads the host app's package name and version name from the context in AppContextHolder
 * and caches them. Each getter retries only while its cached value is null and a context is set,
 * so calls made before the context is set return null and later calls can still fill the cache.
 */
package com.alvoro.attr.sdk.util;

import android.content.pm.PackageManager;

import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.settings.AppContextHolder;

public final class AppInfo {
    private static String packageName;
    private static String versionName;
    private static int versionCode = Integer.MIN_VALUE;

    public static String getPackageName() {
        if (packageName == null && AppContextHolder.appContext != null) {
            try {
                packageName = AppContextHolder.appContext.getPackageName();
            } catch (Exception e) {
                AttrLog.logError("AttrTracker-1.1.2.8", "", e);
            }
        }
        return packageName;
    }

    public static String getVersionName() {
        if (AppInfo.versionName == null && AppContextHolder.appContext != null) {
            try {
                // Depends on getPackageName, so a failed package-name lookup makes this lookup
                // fail and log too; flag 0 asks for no extra package data.
                versionName = AppContextHolder.appContext.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                AttrLog.logError("AttrTracker-1.1.2.8", "", e);
            }
        }

        return AppInfo.versionName;
    }
}
