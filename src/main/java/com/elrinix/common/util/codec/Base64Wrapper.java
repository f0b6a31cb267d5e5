package com.elrinix.common.util.codec;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64编码
 *
 */
public final class Base64Wrapper {

    /**
     * Base64 of the UTF-8 bytes, on one line with no line breaks; null for a null input.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
