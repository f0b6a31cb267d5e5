package com.elrinix.common.util.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具
 * <p>
 * execute(Runnable) runs the task on a fixed pool. The other methods take a thread id and queue the
 * task on that thread's handler: 0 background, 1 work, 2 main, 3 normal, 4 shared preferences. Any
 * other id falls back to main. The handler threads start on first use. A null task is ignored.
 */
public final class ThreadUtil {

    private static final int THREAD_BACKGROUND = 0;
    private static final int THREAD_MAIN = 2;

    /**
     * Base of the tasks callers hand to post/schedule; it only marks a Runnable as such.
     */
    public static abstract class ScheduledTask implements Runnable {
        public ScheduledTask() {
        }
    }

    private static final String[] THREAD_NAMES =
            {"BackgroundHandler", "WorkHandler", "MainThreadHandler", "sNormalHandler", "sSharedPreferencesHandler"};

    private static final int[] THREAD_PRIORITIES =
            {Process.THREAD_PRIORITY_BACKGROUND, 5, 0, 0, 0};

    private static final Handler[] handlers = new Handler[THREAD_NAMES.length];

    /**
     * The pool is cores plus two, with at least 5 threads.
     */
    private static final ExecutorService threadPool =
            Executors.newFixedThreadPool(Math.max(Runtime.getRuntime().availableProcessors() + 2, 5));

    private static synchronized Handler getHandler(int thread) {
        if (thread < 0 || thread >= handlers.length) {
            thread = THREAD_MAIN;
        }
        Handler handler = handlers[thread];
        if (handler == null) {
            Looper looper;
            if (thread == THREAD_MAIN) {
                looper = Looper.getMainLooper();
            } else {
                HandlerThread handlerThread = new HandlerThread(THREAD_NAMES[thread], THREAD_PRIORITIES[thread]);
                handlerThread.start();
                looper = handlerThread.getLooper();
            }
            handler = new Handler(looper);
            handlers[thread] = handler;
        }
        return handler;
    }

    public static void execute(Runnable task) {
        if (task != null && !threadPool.isShutdown()) {
            threadPool.execute(task);
        }
    }

    public static void execute(int thread, Runnable task) {
        postDelayed(thread, task, 0);
    }

    public static void execute(int thread, Runnable task, long delayMillis) {
        postDelayed(thread, task, delayMillis);
    }

    public static void executeOn(int thread, Runnable task) {
        postDelayed(thread, task, 0);
    }

    public static void executeDelayed(int thread, Runnable task, long delayMillis) {
        postDelayed(thread, task, delayMillis);
    }

    /**
     * Queues the task on the main thread.
     */
    public static void post(Runnable task) {
        postDelayed(THREAD_MAIN, task, 0);
    }

    public static void post(int thread, Runnable task) {
        postDelayed(thread, task, 0);
    }

    public static void postDelayed(int thread, Runnable task, long delayMillis) {
        if (task != null) {
            getHandler(thread).postDelayed(task, delayMillis);
        }
    }

    public static void runDelayed(int thread, Runnable task, long delayMillis) {
        postDelayed(thread, task, delayMillis);
    }

    public static void schedule(int thread, Runnable task, long delayMillis) {
        postDelayed(thread, task, delayMillis);
    }

    /**
     * Always queued, even when called on the main thread.
     */
    public static void postOnMainThread(Runnable task) {
        postDelayed(THREAD_MAIN, task, 0);
    }

    public static void postToMainThread(Runnable task) {
        postDelayed(THREAD_MAIN, task, 0);
    }

    /**
     * Runs at once when called on the main thread, else queues it there.
     */
    public static void runOnMainThread(Runnable task) {
        if (task != null && isMainThread()) {
            task.run();
        } else {
            postDelayed(THREAD_MAIN, task, 0);
        }
    }

    public static void runOnMain(Runnable task) {
        runOnMainThread(task);
    }

    public static void runOnUiThread(Runnable task) {
        runOnMainThread(task);
    }

    public static void runOnBackground(Runnable task) {
        postDelayed(THREAD_BACKGROUND, task, 0);
    }

    /**
     * Removes the task from every handler thread it may be queued on. A task already running, or
     * one given to the pool, is not affected.
     */
    public static void removeRunnable(Runnable task) {
        if (task == null) {
            return;
        }
        synchronized (ThreadUtil.class) {
            for (Handler handler : handlers) {
                if (handler != null) {
                    handler.removeCallbacks(task);
                }
            }
        }
    }

    public static void cancel(Runnable task) {
        removeRunnable(task);
    }

    public static void removeCallbacks(Runnable task) {
        removeRunnable(task);
    }

    public static void removeTask(Runnable task) {
        removeRunnable(task);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
