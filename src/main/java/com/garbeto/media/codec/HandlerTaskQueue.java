package com.garbeto.media.codec;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler used as a task queue. The no-argument form binds to the looper of the creating thread,
 * so it must be created on a thread that has one (usually the UI thread).
 */
public class HandlerTaskQueue extends Handler {

    public HandlerTaskQueue() {
        super();
    }

    public HandlerTaskQueue(Looper looper) {
        super(looper);
    }

    /**
     * Drops every pending runnable and message of this queue.
     */
    public final void cancelAll() {
        removeCallbacksAndMessages(null);
    }
}
