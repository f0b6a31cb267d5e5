/*
 * Reads build settings from ConfigLoader's properties by key and substitutes a fixed default
 * whenever a key is missing or empty. Every getter therefore returns a non-empty value except
 * getChannel, whose default is the empty string.
 */
package com.elrinix.biubiu.base;

import android.text.TextUtils;

public final class BuildInfo {

    private static String defaultValue = "";

    public static String getBuildDate() {
        String strBuildDate =  "181205172823";
        // Only strings longer than 12 characters are cut to their first 12; the current literal is
        // exactly 12, so it is returned unchanged.
        if (strBuildDate != null && strBuildDate.length() > 12) {
            return strBuildDate.substring(0, 12);
        }
        return strBuildDate;
    }

    public static String getVersionName() {
        String versionName = ConfigLoader.getInstance().getProperty("sver");
        if (TextUtils.isEmpty(versionName)) {
            versionName = "inapprelease";
        }
        return versionName;
    }

    public static String getBusinessId() {
        String bid = ConfigLoader.getInstance().getProperty("bid");
        if (TextUtils.isEmpty(bid)) {
            bid = "355";
        }
        return bid;
    }

    public static String getBuildMode() {
        String mode = ConfigLoader.getInstance().getProperty("bmode");
        if (TextUtils.isEmpty(mode)) {
            mode = "APP";
        }
        return mode;
    }

    public static String getBuildType() {
        // The key is looked up exactly as spelled here, so the config file must use the same
        // spelling.
        String type = ConfigLoader.getInstance().getProperty("bytpe");
        if (TextUtils.isEmpty(type)) {
            type = "GJ";
        }
        return type;
    }

    public static String getChannel() {
        String type = ConfigLoader.getInstance().getProperty("ch");
        if (TextUtils.isEmpty(type)) {
            type = defaultValue;
        }
        return type;
    }

}
