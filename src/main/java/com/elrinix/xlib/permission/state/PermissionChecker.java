/*
 * Decides whether a permission counts as granted by comparing the state from PermissionStates,
 * which comes from stored preferences rather than a live system check.
 */
package com.elrinix.xlib.permission.state;

import android.content.Context;

import com.elrinix.xlib.permission.common.PermType;
import com.elrinix.xlib.permission.common.PermissionState;

/**
 * 权限状态检测工具类
 */
public final class PermissionChecker {

    public static boolean isGranted(Context context, PermType permType) {
        return PermissionStates.getState(context, permType) == PermissionState.GRANT;
    }

}
