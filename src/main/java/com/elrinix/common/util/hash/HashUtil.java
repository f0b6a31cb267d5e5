package com.elrinix.common.util.hash;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5摘要
 *
 */
public final class HashUtil {

    /**
     * MD5 of the bytes; null for a null input or when MD5 is unavailable.
     */
    public static byte[] digest(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters; "" for a null input.
     */
    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        return HexUtil.encode(digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    public static String digestHex(String text) {
        return hash(text);
    }
}
