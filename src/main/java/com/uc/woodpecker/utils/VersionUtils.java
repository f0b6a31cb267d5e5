package com.uc.woodpecker.utils;

import android.content.Context;

/**
 * 宿主应用版本
 */
public final class VersionUtils {

    /**
     * @return versionName；取不到时返回 ""
     */
    public static String getVersionName() {
        try {
            Context context = ContextManager.getAppContext();
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            ErrorReporter.reportThrowable(e);
            return "";
        }
    }
}
