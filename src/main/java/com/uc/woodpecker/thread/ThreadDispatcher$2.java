package com.uc.woodpecker.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * The runnable actually queued on the target handler. It carries the looper captured when the task
 * was posted.
 */
final class ThreadDispatcher$2 implements Runnable {
    final Runnable task = null;
    final boolean forceMain;
    final Looper looper;
    final Handler handler;
    final Runnable runnable;

    ThreadDispatcher$2(Looper looper, Handler handler, Runnable runnable) {
        this.forceMain = false;
        this.looper = looper;
        this.handler = handler;
        this.runnable = runnable;
    }

    public final void run() {
        if (task != null) {
            if (!forceMain && looper != ThreadDispatcher.mainHandler.getLooper()) {
                (new Handler(looper)).post(new Runnable() {
                    public final void run() {
                        task.run();
                        handler.post(runnable);
                    }
                });
            } else {
                ThreadDispatcher.mainHandler.post(new Runnable() {
                    public final void run() {
                        task.run();
                        handler.post(runnable);
                    }
                });
            }
        } else {
            // Runs the ThreadDispatcher$1 wrapper on the target handler's thread.
            runnable.run();
        }
    }
}
