/*
 * Turns any log argument into text: null becomes "null", strings pass through unchanged, each
 * primitive array is printed with Arrays.toString, object arrays with Arrays.deepToString, and any
 * other object with its own toString.
 */
package com.elrinix.xlib.log.printer;

import java.util.Arrays;

final class ObjectFormatter {

    /**
     * format object to get the string content to print
     */
    static String format(Object obj) {
        if (obj == null) {
            return "null";
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        Class<?> objClass = obj.getClass();
        if (objClass.isArray()) {
            if (obj instanceof boolean[]) {
                return Arrays.toString((boolean[]) obj);
            }
            if (obj instanceof byte[]) {
                return Arrays.toString((byte[]) obj);
            }
            if (obj instanceof char[]) {
                return Arrays.toString((char[]) obj);
            }
            if (obj instanceof short[]) {
                return Arrays.toString((short[]) obj);
            }
            if (obj instanceof int[]) {
                return Arrays.toString((int[]) obj);
            }
            if (obj instanceof long[]) {
                return Arrays.toString((long[]) obj);
            }
            if (obj instanceof float[]) {
                return Arrays.toString((float[]) obj);
            }
            if (obj instanceof double[]) {
                return Arrays.toString((double[]) obj);
            }
            if (obj instanceof Object[]) {
                // deepToString also expands nested arrays: new Object[]{1, new int[]{2, 3}} prints
                // as "[1, [2, 3]]".
                return Arrays.deepToString((Object[]) obj);
            }
            return "Couldn't find a correct type for the object";
        }
        return obj.toString();
    }
}
