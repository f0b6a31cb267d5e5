package com.garbeto.media.codec;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used throughout the SDK: error for failures, debug for
 * diagnostics and log for plain progress messages.
 */
public final class Logger {

    private Logger() {
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
