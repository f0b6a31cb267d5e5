/*
 * Prepares string values for SharedPreferences and saves editor changes. encodeIfInvalid replaces
 * a string with its Base64 form when any of its bytes is a control character, a backtick or DEL.
 * commitEditor saves through an apply method found by reflection, keeps that lookup in two static
 * fields, and falls back to commit when no method was found or the call fails.
 */
package com.uc.base.wa.prefs;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.lang.reflect.Method;

public final class SharedPrefsUtil {
    private static Method applyMethod;

    /**
     * Set after the first lookup whether or not apply was found, so a failed lookup is never
     * retried and every later call goes straight to commit.
     */
    private static boolean applyMethodResolved;

    static {
        SharedPrefsUtil.applyMethod = null;
        SharedPrefsUtil.applyMethodResolved = false;
    }

    public SharedPrefsUtil() {
    }

    public static String encodeIfInvalid(String str) {
        if(str == null) {
            return str;
        }

        boolean hasInvalidChar = false;
        // Bytes come from the platform default charset. Bytes above 127 are negative in Java, so
        // they never count as invalid. Example: "a\tb" holds byte 9, so it is returned as "YQli".
        byte[] strBytes = str.getBytes();
        int strByteLen = strBytes.length;
        for(int i = 0; i < strByteLen; ++i) {
            Byte b = Byte.valueOf(strBytes[i]);
            if(b.byteValue() >= 0 && b.byteValue() <= 31 || b.byteValue() == 96 || 127 == b.byteValue()) {
                Log.w("gzm_wa_WaEntry", str + " cotains invalid char");
                hasInvalidChar = true;
                break;
            }
        }

        if(hasInvalidChar) {
            // NO_WRAP keeps line breaks out of the Base64 result.
            str = Base64.encodeToString(strBytes, Base64.NO_WRAP);
        }

        return str;
    }

    public static void commitEditor(SharedPreferences.Editor editor) {
        if(editor == null) {
            return;
        }

        if(!SharedPrefsUtil.applyMethodResolved) {
            try {
                // getDeclaredMethod only sees methods declared on the editor's own runtime class,
                // not inherited ones.
                SharedPrefsUtil.applyMethod = editor.getClass().getDeclaredMethod("apply");
            } catch(Throwable e) {
                Log.e("", "", e);
            }

            SharedPrefsUtil.applyMethodResolved = true;
        }

        if(SharedPrefsUtil.applyMethod != null) {
            try {
                SharedPrefsUtil.applyMethod.invoke(editor);
                return;
            } catch(Throwable e) {
                Log.e("", "", e);
                // If apply throws, commit still saves the changes synchronously.
                editor.commit();
                return;
            }
        }

        editor.commit();
    }
}
