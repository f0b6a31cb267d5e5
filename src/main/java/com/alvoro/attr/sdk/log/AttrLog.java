/*
 * Gates every SDK log call on the shared flag Constants.stopped and forwards warnings and errors
 * to Android's Log under a tag the caller passes in, applying printf-style arguments first.
 */
package com.alvoro.attr.sdk.log;

import android.util.Log;

import com.alvoro.attr.sdk.data.Constants;

public final class AttrLog {
    public static void logMessage(String s, Object... o) {
        if (Constants.stopped) {
            formatMessage(s, o);
        }
    }

    public static void logWarning(String logTag, String s, Object... o) {
        if (Constants.stopped) {
            String message = formatMessage(s, o);
            Log.w(logTag, message);
        }

    }

    public static void logError(String logTag, String s, Throwable throwable) {
        if (Constants.stopped) {
            Log.e(logTag, s, throwable);
        }
    }

    public static void logErrorMessage(String logTag, String s, Object... o) {
        if (Constants.stopped) {
            String message = formatMessage(s, o);
            Log.e(logTag, message);
        }

    }

    /**
     * String.format runs only when arguments are given, so a message with a bare percent sign and
     * no arguments, such as "100%", is returned unchanged instead of throwing.
     */
    private static String formatMessage(String message, Object[] args) {
        if (args.length > 0) {
            message = String.format(message, args);
        }

        return message;
    }
}
