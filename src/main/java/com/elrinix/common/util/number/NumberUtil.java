package com.elrinix.common.util.number;

/**
 * 数字工具
 *
 */
public final class NumberUtil {

    /**
     * Integer.parseInt of the trimmed text. Like it, this throws NumberFormatException for text
     * that is not a number, and also for null.
     */
    public static int parseInt(String text) {
        if (text == null) {
            throw new NumberFormatException("null");
        }
        return Integer.parseInt(text.trim());
    }
}
