/*
 * Supplies the current time and formats dates as yyyyMMdd strings; formatDay is synchronized
 * because SimpleDateFormat instances are not thread-safe.
 */
package com.rallevo.uploader.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");

    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

    public static Date now() {
        return new Date();
    }

    public static synchronized String formatDay(Date date) {
        return dayFormat.format(date);
    }
}
