/*
 * Stand-in for the UC WebView SDK (com.uc.webview.export, not served; the tree holds only some of
 * its files). SDK logger (to logcat).
 */
package com.uc.webview.export.internal.utility;

import android.util.Log;

public final class LogUtils {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
