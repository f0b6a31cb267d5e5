/*
 * Routes Runnables by scene number to the main thread or to one of three worker HandlerThreads,
 * and times the tasks that run on the scene-3 thread. Each worker thread and its handler live in a
 * nested class whose static block starts the thread, so a thread only starts when postTask or
 * getWaHandlerLooper first uses its class. runStartMillis is set only while a scene-3 task runs,
 * and getRunningDuration can read it from any thread.
 */
package com.uc.base.wa.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

public final class WaThreadHelper {
    private static final class WaBackgroundHandler extends Handler {
        private static WaHandler instance;
        private static HandlerThread thread;

        static {
            WaBackgroundHandler.thread = null;
            WaBackgroundHandler.instance = null;
            WaBackgroundHandler.thread = new HandlerThread("WaBackgroundHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
            WaBackgroundHandler.thread.start();
            // The background class holds a WaHandler bound to the background looper. Creating it
            // also initializes WaHandler, which starts WaHandlerThread.
            WaBackgroundHandler.instance = new WaHandler(WaBackgroundHandler.thread.getLooper());
        }

        private WaBackgroundHandler() {
        }

        public static Handler getInstance() {
            return WaBackgroundHandler.instance;
        }

        public final String toString() {
            return "HandlerEx (WaBackgroundHandlerThread) {}";
        }
    }

    private static final class WaDatabaseHandler extends Handler {
        private static WaDatabaseHandler instance;
        private static HandlerThread thread;

        static {
            WaDatabaseHandler.thread = null;
            WaDatabaseHandler.instance = null;
            WaDatabaseHandler.thread = new HandlerThread("WaDatabaseHandlerEx", Process.THREAD_PRIORITY_DEFAULT);
            WaDatabaseHandler.thread.start();
            WaDatabaseHandler.instance = new WaDatabaseHandler(WaDatabaseHandler.thread.getLooper());
        }

        private WaDatabaseHandler(Looper looper) {
            super(looper);
        }

        public static Handler getInstance() {
            return WaDatabaseHandler.instance;
        }

        public final String toString() {
            return "HandlerEx (WaDatabaseHandlerEx) {}";
        }
    }

    private static final class WaHandler extends Handler {
        private static WaHandler instance;
        private static HandlerThread thread;

        static {
            WaHandler.thread = null;
            WaHandler.instance = null;
            WaHandler.thread = new HandlerThread("WaHandlerThread", 11);
            WaHandler.thread.start();
            WaHandler.instance = new WaHandler(WaHandler.thread.getLooper());
        }

        public WaHandler(Looper looper) {
            super(looper);
        }

        public static Handler getInstance() {
            return WaHandler.instance;
        }

        public final String toString() {
            return "HandlerEx (WaHandlerThread) {}";
        }
    }

    private static Handler mainHandler;
    /**
     * Start time of the scene-3 task that is running now, or 0 when none is running.
     */
    private static long runStartMillis;

    static {
        WaThreadHelper.runStartMillis = 0;
        WaThreadHelper.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Example: a scene-3 task that started at 1000 ms and is read at 1500 ms gives 500; outside a
     * task the result is 0.
     */
    public static long getRunningDuration() {
        return WaThreadHelper.runStartMillis != 0 ? System.currentTimeMillis() - WaThreadHelper.runStartMillis : 0;
    }

    public static Looper getWaHandlerLooper() {
        // Calling this starts WaHandlerThread if it has not started yet.
        return WaHandler.getInstance().getLooper();
    }

    /**
     * Scene 1 is the main thread, 2 the background thread, 3 WaHandlerThread with timing, and 4
     * the database thread. Any other value drops the task and logs an error with a new stack
     * trace.
     */
    public static void postTask(int scene, Runnable task) {
        if(1 == scene) {
            WaThreadHelper.mainHandler.post(task);
        } else {
            if(2 == scene) {
                WaBackgroundHandler.getInstance().post(task);
            } else {
                if(3 == scene) {
                    WaHandler.getInstance().post(new Runnable() {
                        @Override  // java.lang.Runnable
                        public final void run() {
                            // All scene-3 tasks run one at a time on the single WaHandlerThread,
                            // so only one start time is live at once.
                            WaThreadHelper.runStartMillis = System.currentTimeMillis();
                            task.run();
                            WaThreadHelper.runStartMillis = 0;
                        }
                    });
                } else {
                    if(4 == scene) {
                        WaDatabaseHandler.getInstance().post(task);
                    } else {
                        Log.e("gzm_wa_WaThreadHelper", "", new Throwable());
                    }
                }
            }
        }
    }
}
