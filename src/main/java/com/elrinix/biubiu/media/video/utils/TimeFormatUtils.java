/*
 * Formats a millisecond duration as [h:]m:ss, with an optional tenths digit.
 */
package com.elrinix.biubiu.media.video.utils;

/**
 * 时间格式化工具类
 */

public final class TimeFormatUtils {

    public final static String formatDuration(boolean includeMs, long ms) {
        long hour = ms / (60 * 60 * 1000);
        long minute = (ms - hour * (60 * 60 * 1000)) / (60 * 1000);
        long second = (ms - hour * (60 * 60 * 1000) - minute * (60 * 1000)) / 1000;
        // millisecond holds tenths of a second: 3723456 ms gives 1 h, 2 min, 3 s and 4 tenths,
        // printed as "1:2:03.4". Minutes are never zero-padded.
        long millisecond =
            (ms - hour * (60 * 60 * 1000) - minute * (60 * 1000) - second * 1000) / 100;

        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(hour).append(":");
        }
        sb.append(minute).append(":");
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        // Negative input gives negative tenths, so the fraction is dropped: -500 ms prints "0:00".
        if (includeMs && millisecond >= 0) {
            sb.append(".").append(millisecond);
        }
        return sb.toString();
    }
}
