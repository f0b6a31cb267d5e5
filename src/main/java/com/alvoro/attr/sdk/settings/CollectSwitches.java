/*
 * Reads from PrefsStore the switches and wait times that ConfigRequest stores and the success flag
 * that ActiveDataRequest sets, with defaults for keys not yet written.
 */
package com.alvoro.attr.sdk.settings;

import android.text.TextUtils;

import com.alvoro.attr.sdk.tracker.AppsFlyerTracker;
import com.alvoro.attr.sdk.util.PrefsStore;

/**
 * app开关控制类
 */

public final class CollectSwitches {

    public static boolean isGpRefererEnabled() {
        return PrefsStore.Holder.getInstance().getBoolean("8844a0dc76f3fac68674600bcddbcb40", true);
    }

    public static boolean isAfEnabled() {
        // AppsFlyer collection also needs a non-empty key in AppsFlyerTracker, so the stored
        // switch cannot enable it alone.
        return PrefsStore.Holder.getInstance().getBoolean("c39d54cfe4a854093f7cafaa66b1d03a", true) &&
                !TextUtils.isEmpty(AppsFlyerTracker.appsFlyerKey);
    }

    public static boolean isAndroidIdEnabled() {
        return PrefsStore.Holder.getInstance().getBoolean("1fa239c52240601a1873c7e63091b0a9", true);
    }

    public static boolean isImeiEnabled() {
        return PrefsStore.Holder.getInstance().getBoolean("cf596a17c1bf54e46b4b4ad6df1a0930", true);
    }

    public static boolean isAdidEnabled() {
        return PrefsStore.Holder.getInstance().getBoolean("adcbd4f6c3fd866c6f2a1dd0c6b21206", true);
    }

    public static long getFirstWaitTime() {
        // Defaults are 10 seconds for the first wait and 120 minutes (7,200,000 ms) for the max
        // wait, used until a config reply stores values.
        return PrefsStore.Holder.getInstance().getLong("35572e2b320ac948dba387fe81994e27", 10 * 1000L);
    }

    public static long getMaxWaitTime() {
        return PrefsStore.Holder.getInstance().getLong("3b0a96b6a581333dfb41321c35b7615a", 120 * 60 * 1000L);
    }

    public static boolean isAttrSuccess() {
        return PrefsStore.Holder.getInstance().getBoolean("2ae75e1b78d0ad5bce5b0d48114c67c1", false);
    }
}
