package com.garbeto.media.video;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of the main thread, for player calls that must run there.
 */
final class ThreadHelper {

    private static Handler sMainHandler;

    private ThreadHelper() {
    }

    static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
