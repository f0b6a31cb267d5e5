/*
 * Keeps each permission's last known state in the private "permission" preferences file. saveState
 * asks the Activity for the live state, classifies any denial and stores the result; getState
 * returns the stored value. Before Android 6.0, both treat every permission as granted.
 */
package com.elrinix.xlib.permission.state;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.elrinix.xlib.permission.common.PermType;
import com.elrinix.xlib.permission.common.PermissionState;
import com.elrinix.xlib.permission.version.SdkVersion;

/**
 * 权限状态管理类
 */
public final class PermissionStates {

    /**
     * 设置权限状态
     */
    @SuppressLint("NewApi")
    public static void saveState(PermType permType, Activity activity) {
        PermissionState state;

        if (SdkVersion.isAtLeastMarshmallow()) {
            final boolean hasPermission = activity.checkSelfPermission(permType.permission) == PackageManager.PERMISSION_GRANTED;

            if (!hasPermission) {

                boolean shouldShowRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(permType.permission);

                // A denial without a rationale counts as permanent only if the mark_ flag shows
                // the permission was requested before. Before the first request the rationale is
                // also false, so without the flag a never-asked permission would be stored as
                // DENY_FOREVER.
                if (!shouldShowRequestPermissionRationale
                        && PrefsHelper.getFlag(activity, "mark_" + permType.permission, false)) {
                    state = PermissionState.DENY_FOREVER;
                } else {
                    state = PermissionState.DENY_THIS_TIME;
                }
            } else {
                state = PermissionState.GRANT;
            }
        } else {
            state = PermissionState.GRANT;
        }

        final String key = permType.key;
        final String value = state.value;
        activity.getApplicationContext().getSharedPreferences("permission", Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    /**
     * 获取权限状态
     */
    public static PermissionState getState(Context context, PermType permType) {
        PermissionState state;

        if (SdkVersion.isAtLeastMarshmallow()) {
            final String key = permType.key;
            // A type never saved reads as DENY_THIS_TIME, so it counts as not granted until
            // saveState records a grant.
            final String value = PermissionState.DENY_THIS_TIME.value;
            state = PermissionState.fromValue(
                    context.getApplicationContext().getSharedPreferences("permission", Context.MODE_PRIVATE)
                            .getString(key, value)
            );
        } else {
            state = PermissionState.GRANT;
        }

        return state;
    }
}
