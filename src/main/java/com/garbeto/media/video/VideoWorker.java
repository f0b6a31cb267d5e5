package com.garbeto.media.video;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread for player work that should not run on the UI or GL thread.
 */
public final class VideoWorker {

    private static Handler sHandler;

    private VideoWorker() {
    }

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("VideoWorker");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }
}
