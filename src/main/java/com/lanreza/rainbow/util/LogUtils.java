package com.lanreza.rainbow.util;

import android.util.Log;

/**
 * 上传SDK日志，写到logcat
 */
public final class LogUtils
{
    public static void log(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg)
    {
        Log.e(tag, msg);
    }
}
