/*
 * Turns counts into short strings: up to 9999 as plain digits, then one decimal with K below a
 * million, M below a billion, and 999.9M+ beyond; the long overload clamps negatives to 0.
 */
package com.elrinix.biubiu.base.util;

public final class CountFormatter {

    public static String format(int i) {
        if (i <= 9999) {
            return String.valueOf(i);
        } else if (i <= 999999) {
            return formatScaled(i, 1000) + "K";
        } else if (i <= 999999999) {
            return formatScaled(i, 1000000) + "M";
        } else {
            return "999.9M+";
        }
    }

    public static String format(long count) {
        long l = count >= 0 ? count : 0;
        if (l <= 9999) {
            return String.valueOf(l);
        } else if (l <= 999999) {
            return formatScaled(l, 1000) + "K";
        } else if (l <= 999999999) {
            return formatScaled(l, 1000000) + "M";
        } else {
            return "999.9M+";
        }
    }

    /**
     * Keeps the whole part, then a first decimal rounded from the second, but never carries into
     * the whole part: 12350 over 1000 gives 12.4, while 15960 gives 15.9.
     */
    private static String formatScaled(long l, int scale) {
        StringBuilder sb = new StringBuilder();
        sb.append(l / scale);
        long c = l % scale * 100 / scale;
        long d = c / 10;
        if (c % 10 >= 5 && d != 9) {
            d++;
        }
        sb.append(".").append(d);
        return sb.toString();
    }
}
