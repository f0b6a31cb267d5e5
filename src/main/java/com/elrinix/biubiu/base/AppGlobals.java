/*
 * Holds process-wide static references (application context, current activity, debug flag) so
 * other code can reach platform services without passing a Context. It also keeps a persisted
 * launch "entry" value and compares a version string against a fixed one. The Context-backed
 * getters dereference the stored context directly, so setContext must run first. setEntry and
 * getEntry also need that context for their shared-preference access.
 */
package com.elrinix.biubiu.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.annotation.Nullable;

import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.common.util.text.StringUtil;

/**
 * @ClassName: AppGlobals
 */
public final class AppGlobals {

    private static Context context;
    private static Activity activity;
    private static boolean debug = false;

    public static Resources getResources() {
        return context.getResources();
    }

    @Nullable
    public static Object getSystemService(String name) {
        return context.getSystemService(name);
    }

    public static PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * A null argument is ignored, so an earlier context is kept rather than cleared.
     */
    public static void setContext(Context ctx) {
        if (ctx != null) {
            AppGlobals.context = ctx;
        }
    }

    public static void setActivity(Activity activity) {
        AppGlobals.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        AppGlobals.debug = debug;
    }

    public static int counter = 0;

    /**
     * Compares dot-separated numeric parts pairwise, left to right, and stops at the first
     * difference. For "1.15" the first parts tie at 1 and 15 > 14 gives true. "1.13.9" gives false
     * at 13 < 14. "1.14" and "1.14.0.39.5" give false, because only the shorter length is compared
     * and all compared parts tie. A blank argument or any non-numeric part returns false.
     */
    public static boolean isVersionNewer(String localVersion) {
        boolean newer = false;
        if (StringUtil.isBlank(localVersion) || StringUtil.isBlank("1.14.0.39")) {
            return newer;
        }
        String[] version = "1.14.0.39".split("\\.");
        if (version == null) {
            return newer;
        }
        String[] subVer = localVersion.split("\\.");
        if (subVer == null)
            return newer;
        int count = 0;
        int iver;
        int isubver;
        while (count < subVer.length && count < version.length) {
            String ver = version[count];
            String subver = subVer[count];
            try {
                iver = Integer.valueOf(ver);
                isubver = Integer.valueOf(subver);
                if (isubver > iver) {
                    newer = true;
                    break;
                }
                if (isubver < iver) {
                    break;
                }
                count++;
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
                return newer;
            }

        }
        return newer;
    }

    private static String entry = null;

    /**
     * Updates the in-memory value and persists it under "entry" so getEntry can restore it in a
     * later process.
     */
    public static void setEntry(String entry) {
        AppGlobals.entry = entry;
        SharedPreferenceHelper.getAppStartHelper(context).putString("entry",entry);
    }

    public static String getEntry() {
        // Loaded lazily once per process; an empty stored value falls back to "desk".
        if (null == entry) {
            entry = SharedPreferenceHelper.getAppStartHelper(context).getString("entry");
            if (!StringUtil.isNotEmpty(entry)) {
                entry = "desk";
            }
        }
        return entry;
    }
}
