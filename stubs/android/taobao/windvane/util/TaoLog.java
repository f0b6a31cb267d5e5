/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): TaoLog, its logger.
 * setLogEnabled switches the log on or off, d(tag, msg) logs at debug level.
 */
package android.taobao.windvane.util;

import android.util.Log;

public class TaoLog {

    private static volatile boolean enabled = true;

    public static void setLogEnabled(boolean on) {
        enabled = on;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
