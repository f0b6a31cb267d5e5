/*
 * Static front for server-side logging that forwards tagged messages to one IServerLog backend,
 * which init creates as a UlogServerLog. Both info methods silently do nothing until init has run.
 */
package com.elrinix.biubiu.base.log;

import android.content.Context;

public final class RocketsServerLog {
    interface IServerLog {
        void v(String tag, String msg);

        void i(String tag, String msg);

        void i(String tag, String msg, Throwable throwable);

        void flushLog();

        void flushLogAndWait();

        void uploadLog(String reason);
    }

    private static IServerLog logger = null;

    /*
     * must init before uploadLog.
     */
    public static void init(Context context) {
        logger = new UlogServerLog(context);
    }

    public static String appStartTag = "APP_START";

    public static void info(String tag, String msg) {
        if(logger != null) {
            logger.i(tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable throwable) {
        if(logger != null) {
            logger.i(tag, msg, throwable);
        }
    }

    /**
     * Unlike info, this has no null guard, so calling it before init throws NullPointerException.
     */
    public static void uploadLog(String reason) {
        logger.uploadLog(reason);
    }
}
