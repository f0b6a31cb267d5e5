/*
 * Small string helpers: a random 16-character alphanumeric token, and UTF-8 decoding of byte
 * arrays.
 */
package com.alvoro.attr.sdk.util;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import com.alvoro.attr.sdk.log.AttrLog;

public final class StringUtils {

    public static String randomString() {
        Random rand = new Random();
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int nextIndex = 16;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < nextIndex; ++i) {
            // nextInt picks an index from 0 to 61, so each character is drawn uniformly from 26
            // lowercase letters, 26 uppercase letters and 10 digits.
            int randomIndex = rand.nextInt(str.length());
            char ch = str.charAt(randomIndex);
            buf.append(ch);
        }
        return buf.toString();
    }

    public static String bytesToString(byte[] data) {
        String ret = null;
        // A null array returns null without logging; every Java platform must support UTF-8, so
        // the catch is not expected to run.
        if (data != null) {
            try {
                ret = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                String errTag = "AttrTracker-1.1.2.8";
                String errMsg = "";
                AttrLog.logError(errTag, errMsg, e);
            }
        }
        return ret;

    }
}
