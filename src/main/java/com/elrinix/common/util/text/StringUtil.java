package com.elrinix.common.util.text;

import java.util.regex.Pattern;

/**
 * 字符串工具, 所有方法都接受null
 *
 */
public final class StringUtil {

    /**
     * scheme://... , e.g. http://, https://, file://, content://
     */
    private static final Pattern URL_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*://.+");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * null, "" or only whitespace
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean hasText(String s) {
        return isNotBlank(s);
    }

    /**
     * null-safe equality: two nulls are equal, null and "" are not
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isSameId(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isEqualIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return isEqualIgnoreCase(a, b);
    }

    /**
     * false when either side is null
     */
    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    /**
     * true when s carries a scheme, e.g. "http://a.b/c" or "file:///sdcard/v.mp4"
     */
    public static boolean isUrl(String s) {
        return s != null && URL_PATTERN.matcher(s.trim()).matches();
    }

    public static boolean isValidPath(String path) {
        return isNotBlank(path);
    }
}
