package com.uc.woodpecker.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.uc.common.util.os.HandlerEx;

import java.util.HashMap;

/**
 * Routes runnables to handler threads that start on first use, and tracks each runnable in
 * pendingTasks until it begins running.
 */
public final class ThreadDispatcher {
    static HandlerThread backgroundThread;
    static HandlerThread workThread;
    static HandlerThread normalThread;
    static HandlerThread sharedPrefsThread;

    static HandlerEx sharedPrefsHandler;
    static HandlerEx backgroundHandler;
    static HandlerEx workHandler;
    static HandlerEx normalHandler;
    static HandlerEx watchdogHandler;
    static HandlerEx mainHandler;

    static HashMap<Object, PendingTask> pendingTasks = new HashMap<>();
    static boolean debugMode;

    /**
     * task selects the target: 0 background, 1 work, 2 main, 3 normal, 4 shared prefs. Any other
     * value falls back to main. A null runnable is ignored.
     */
    public static void post(int task, Runnable runnable) {
        if (runnable != null) {
            // mainHandler must exist first, since it is both the fallback target and the fallback
            // looper.
            if (mainHandler == null) {
                initMainHandler();
            }

            Looper looper;
            Handler handler;
            switch(task) {
                case 0:
                    // This unsynchronized check is repeated inside the synchronized starter, so
                    // only one thread is ever created per kind.
                    if (backgroundHandler == null) {
                        startBackgroundThread();
                    }
                    handler = backgroundHandler;
                    break;
                case 1:
                    if (workHandler == null) {
                        startWorkThread();
                    }
                    handler = workHandler;
                    break;
                case 2:
                    handler = mainHandler;
                    break;
                case 3:
                    if (normalHandler == null) {
                        startNormalThread();
                    }
                    handler = normalHandler;
                    break;
                case 4:
                    if (sharedPrefsHandler == null) {
                        startSharedPrefsThread();
                    }
                    handler = sharedPrefsHandler;
                    break;
                default:
                    handler = mainHandler;
            }

            if (handler != null) {
                // A caller thread without a looper, such as a plain Thread, gets the main looper
                // instead.
                if ((looper = Looper.myLooper()) == null) {
                    looper = mainHandler.getLooper();
                }

                ThreadDispatcher$1 taskWrapper = new ThreadDispatcher$1(runnable, looper);
                ThreadDispatcher$2 runnableWrapper = new ThreadDispatcher$2(looper, handler, taskWrapper);
                // Keyed by the caller's runnable, so posting the same runnable again replaces its
                // earlier entry. The wrapper removes the entry when it starts.
                synchronized(pendingTasks) {
                    pendingTasks.put(runnable, new PendingTask(runnableWrapper, task));
                }

                // A zero delay queues the task behind messages already waiting on that handler.
                handler.postDelayed(runnableWrapper, 0L);
            }
        }
    }

    private static synchronized void startBackgroundThread() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("BackgroundHandler", Process.THREAD_PRIORITY_BACKGROUND);
            backgroundThread.start();
            backgroundHandler = new HandlerEx("BackgroundHandler", backgroundThread.getLooper());
        }

    }

    private static synchronized void startWorkThread() {
        if (workThread == null) {
            workThread = new HandlerThread("WorkHandler", 5);
            workThread.start();
            workHandler = new HandlerEx("WorkHandler", workThread.getLooper());
        }

    }

    private static synchronized void startNormalThread() {
        if (normalThread == null) {
            normalThread = new HandlerThread("sNormalHandler", 0);
            normalThread.start();
            normalHandler = new HandlerEx("sNormalHandler", normalThread.getLooper());
        }

    }

    private static synchronized void initMainHandler() {
        if (mainHandler == null) {
            mainHandler = new HandlerEx("BackgroundHandler.MainThreadHandler + 38", Looper.getMainLooper());
        }

    }

    private static synchronized void startSharedPrefsThread() {
        if (sharedPrefsThread == null) {
            sharedPrefsThread = new HandlerThread("sSharedPreferencesHandler", 0);
            sharedPrefsThread.start();
            sharedPrefsHandler = new HandlerEx("sSharedPreferencesHandler", sharedPrefsThread.getLooper());
        }

    }

    /**
     * True only when the calling thread runs the main looper.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static final class PendingTask {
        private Runnable task;
        private Integer type;

        public PendingTask(Runnable task, Integer type) {
            this.task = task;
            this.type = type;
        }
    }
}
