package com.garbeto.media.device;

import android.os.Build;

/**
 * Device models that need a workaround somewhere in the SDK.
 */
public final class DeviceModels {

    private DeviceModels() {
    }

    /**
     * Huawei P9 (model names EVA-xxx). VideoCombiner creates and releases an AVC decoder once on it
     * before combining.
     */
    public static boolean isHuaweiEva() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().startsWith("EVA-");
    }

    /**
     * Meizu PRO 6. MagicNormalPlayer marks the audio of a mixed recording as ADTS on it.
     */
    public static boolean isMeizuPro6() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().replace(" ", "").contains("PRO6")
                && "MEIZU".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Sony Xperia X Performance (F5122). Mp4Muxer forces its hardware mode on it.
     */
    public static boolean isSonyF5122() {
        return "F5122".equalsIgnoreCase(Build.MODEL);
    }
}
