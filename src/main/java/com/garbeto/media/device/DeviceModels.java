package com.garbeto.media.device;

import android.os.Build;

/**
 * Device models that need a workaround somewhere in the SDK.
 */
public final class DeviceModels {

    private DeviceModels() {
    }

    /**
     * Huawei P9 (EVA-xxx): its AVC decoder must be created once before combining.
     */
    public static boolean isHuaweiEva() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().startsWith("EVA-");
    }

    /**
     * Meizu Pro 6: plays mixed raw AAC only as ADTS.
     */
    public static boolean isMeizuPro6() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().replace(" ", "").contains("PRO6")
                && "MEIZU".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Sony Xperia X Performance (F5122): muxing runs in hardware mode.
     */
    public static boolean isSonyF5122() {
        return "F5122".equalsIgnoreCase(Build.MODEL);
    }
}
