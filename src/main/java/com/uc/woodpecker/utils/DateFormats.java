package com.uc.woodpecker.utils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 日期格式缓存（每个线程一份，SimpleDateFormat 非线程安全），以及悬浮鸟离屏幕底边的边距
 */
public final class DateFormats {

    /**
     * 悬浮鸟与屏幕底边的最小距离，单位 px
     */
    public static int margin = 0;

    private static final ThreadLocal<Map<String, SimpleDateFormat>> formats = new ThreadLocal<Map<String, SimpleDateFormat>>() {
        @Override
        protected Map<String, SimpleDateFormat> initialValue() {
            return new HashMap<String, SimpleDateFormat>();
        }
    };

    public static SimpleDateFormat getFormat(String pattern) {
        Map<String, SimpleDateFormat> map = formats.get();
        SimpleDateFormat format = map.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern, Locale.US);
            map.put(pattern, format);
        }
        return format;
    }
}
