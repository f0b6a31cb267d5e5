/*
 * Stand-in for the Taobao ACCS push SDK (com.taobao.accs, not served): its logger, over
 * android.util.Log. The varargs are key, value pairs appended to the message.
 */
package com.taobao.accs.utl;

import android.util.Log;

public class ALog {

    public static boolean isUseTlog = true;

    public enum Level {
        I
    }

    public static boolean isPrintLog(Level level) {
        return true;
    }

    public static void i(String tag, String msg, Object... kv) {
        Log.i(tag, format(msg, kv));
    }

    public static void d(String tag, String msg, Object... kv) {
        Log.d(tag, format(msg, kv));
    }

    public static void e(String tag, String msg, Object... kv) {
        Log.e(tag, format(msg, kv));
    }

    private static String format(String msg, Object... kv) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (int i = 0; kv != null && i < kv.length; i += 2) {
            sb.append(' ').append(kv[i]);
            if (i + 1 < kv.length) {
                sb.append(':').append(kv[i + 1]);
            }
        }
        return sb.toString();
    }
}
