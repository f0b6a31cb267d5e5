/*
 * Reports whether the device runs API level 23 or newer, where runtime permission requests apply.
 */
package com.elrinix.xlib.permission.version;

import android.os.Build;

public final class SdkVersion {

    // 是否大于等于 API 23（Android 6.0）
    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
