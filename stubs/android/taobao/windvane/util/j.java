/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app calls; in the SDK this is TaoLog: a(boolean) switches the log on or off, d(tag,
 * msg) logs at debug level.
 */
package android.taobao.windvane.util;

import android.util.Log;

public class j {

    private static volatile boolean enabled = true;

    public static void a(boolean on) {
        enabled = on;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
