/*
 * Encodes bytes to standard Base64 text, turning each group of three input bytes into four
 * characters and padding the final group with '='. A null input gives an empty string.
 */
package com.elrinix.xlib.openlogin.util;

/**
 * Base64 编码工具，结果以 '=' 补齐。
 */
public final  class Base64Encoder {
    
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        StringBuffer base64 = new StringBuffer();
        for (int i = 0; i < bytes.length; i += 3) {
            base64.append(encodeChunk(bytes, i));
        }

        return base64.toString();
    }

    private static char[] encodeChunk(byte[] bytes, int offset) {
        int valueOfChunk = 0;

        // 本组剩余字节数减一，最多为2
        int byteSize = Math.min(bytes.length - offset - 1, 2);
        for (int i = 0; i <= byteSize; i++) {
            int value = bytes[offset + i];
            // Maps signed bytes to 0-255, then packs them big-endian into a 24-bit value.
            value = (value < 0) ? (256 + value) : value;
            valueOfChunk += value * (int) Math.pow(256, 2 - i);
        }

        char[] base64 = new char[4];
        for (int i = 0; i < 4; i++) {
            // Each character takes the next six bits from the top. For the single byte 77, the
            // value is 77*65536, so the indices are 19 and 16, giving TQ, and padding turns this
            // into TQ==.
            int index = (valueOfChunk >>> (6 * (3 - i))) & 0x3F;
            char value;
            if (index >= 0 && index <= 25) {
                value = (char) (index + 65);
            } else if (index >= 26 && index <= 51) {
                value = (char) (index - 26 + 97);
            } else if (index >= 52 && index <= 61) {
                value = (char) (index - 52 + 48);
            } else if (index == 62) {
                value = '+';
            } else if (index == 63) {
                value = '/';
            } else {
                value = '?';
            }
            base64[i] = value;
        }

        // Padding overwrites the characters that came from zero bits past the end of the input.
        if (byteSize <= 0) {
            base64[2] = '=';
            base64[3] = '=';
        } else if (byteSize < 2) {
            base64[3] = '=';
        }

        return base64;
    }
}
