/*
 * Stand-in for the UC ulog SDK (com.uc.sdk.ulog), which is not served. LogInternal is its logging
 * front: each call goes to logcat when the setup asks for it and is appended to the process's
 * .ulog file under ULogSetup.cacheDir once ULogSetup.setup has run.
 */
package com.uc.sdk.ulog;

import android.util.Log;

public final class LogInternal {

    private LogInternal() {
    }

    public static void v(String tag, String format, Object... args) {
        ULogSetup.write(Log.VERBOSE, tag, format(format, args), null);
    }

    public static void d(String tag, String format, Object... args) {
        ULogSetup.write(Log.DEBUG, tag, format(format, args), null);
    }

    public static void i(String tag, String format, Object... args) {
        ULogSetup.write(Log.INFO, tag, format(format, args), null);
    }

    public static void w(String tag, String format, Object... args) {
        ULogSetup.write(Log.WARN, tag, format(format, args), null);
    }

    public static void e(String tag, String format, Object... args) {
        ULogSetup.write(Log.ERROR, tag, format(format, args), null);
    }

    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        ULogSetup.write(Log.ERROR, tag, format(format, args), tr);
    }

    // Without arguments the text is taken as is, so a '%' in a plain message is kept.
    private static String format(String format, Object... args) {
        if (format == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
