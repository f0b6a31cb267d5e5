package com.elrinix.xlib.openlogin.util;

/**
 * 字符串判空工具。
 */
public final class TextUtil {

    /**
     * Null and "" are empty; blanks are not.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
