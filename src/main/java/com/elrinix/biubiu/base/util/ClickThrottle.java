/*
 * Rejects clicks arriving within 800 ms of the last accepted click, using one static timestamp
 * shared by all callers.
 */
package com.elrinix.biubiu.base.util;

public final class ClickThrottle {
    public static long lastClickTime;

    public static boolean isRapidClick() {
        long curTime = System.currentTimeMillis();
        long elapsed = curTime - lastClickTime;
        if (elapsed < 800) {
            return true;
        }
        lastClickTime = curTime;
        return false;
    }
}
