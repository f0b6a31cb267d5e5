/*
 * Debounces clicks with one static timestamp shared by every caller; a rejected click leaves that
 * timestamp unchanged.
 */
package com.elrinix.biubiu.media.video.utils;

/**
 * 快速点击判定：两次点击间隔小于800ms视为快速点击
 */

public final class FastClickGuard {

    private static long lastClickTime = 0L;

    /**
     * 快速点击
     *
     * @return true发生快速点击
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A gap of zero or less, as when the clock moves backwards, counts as a normal click.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
