package com.elrinix.xlib.image;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread helper of the image module.
 */
public final class ThreadUtils {
    private static Handler sMainHandler;

    /**
     * Runs the runnable at once when called on the main thread, else posts it to the main looper.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        synchronized (ThreadUtils.class) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        sMainHandler.post(runnable);
    }
}
