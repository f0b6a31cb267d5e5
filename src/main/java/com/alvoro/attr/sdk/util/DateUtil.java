package com.alvoro.attr.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
    /**
     * The local day as yyyyMMdd. It is stored as the last upload day and compared as a string.
     */
    public static String getToday() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
