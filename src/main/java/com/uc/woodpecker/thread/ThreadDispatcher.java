/*
 * Sends each posted runnable to a looper thread chosen by an integer code, starting that thread on
 * first use. The threads are background, work, normal, shared-preferences or main. post makes sure
 * the main handler exists, picks the target handler, and records the runnable in pendingTasks. It
 * then posts a RunnableWrapper that runs a TaskWrapper on the target thread. TaskWrapper clears
 * the pendingTasks entry, can arm a 30-second watchdog, runs the runnable and passes any throwable
 * to the error reporter. The thread and handler fields, pendingTasks and debugMode are static
 * state shared by every caller.
 */
package com.uc.woodpecker.thread;

import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.uc.common.util.os.HandlerEx;
import com.uc.woodpecker.utils.ErrorReporter;

import java.util.HashMap;

public final class ThreadDispatcher {
    /**
     * Each handler thread is created lazily and paired with the HandlerEx on its looper that is
     * declared below.
     */
    static HandlerThread backgroundThread;
    static HandlerThread workThread;
    static HandlerThread normalThread;
    static HandlerThread sharedPrefsThread;

    static HandlerEx sharedPrefsHandler;
    static HandlerEx backgroundHandler;
    static HandlerEx workHandler;
    static HandlerEx normalHandler;
    /**
     * When this is null, TaskWrapper skips the 30-second watchdog entirely.
     */
    static HandlerEx watchdogHandler;
    static HandlerEx mainHandler;

    /**
     * Maps each posted runnable to its PendingTask, guarded by locking the map itself; a runnable
     * posted twice before it runs keeps only the latest entry.
     */
    static HashMap<Object, PendingTask> pendingTasks = new HashMap<>();
    /**
     * When true, a throwable from a task is also rethrown on the main thread after being reported.
     */
    static boolean debugMode;

    /**
     * A null runnable is ignored. Example: the first post(1, r) starts the work thread, wraps r
     * and queues it there with zero delay.
     */
    public static void post(int task, Runnable runnable) {
        if (runnable != null) {
            // Created first because the default case and the looper fallback below both depend on
            // the main handler.
            if (mainHandler == null) {
                initMainHandler();
            }

            Looper looper;
            Handler handler;
            // Codes 0, 1, 3 and 4 select the background, work, normal and shared-preferences
            // threads; 2 and any other value select the main thread.
            switch(task) {
                case 0:
                    // This check is unsynchronized, but the synchronized start method checks the
                    // thread again, so two racing callers still create one thread.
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
                // The posting thread's looper is recorded for later callbacks; a thread without a
                // looper falls back to the main looper.
                if ((looper = Looper.myLooper()) == null) {
                    looper = mainHandler.getLooper();
                }

                TaskWrapper taskWrapper = new TaskWrapper(runnable, looper);
                RunnableWrapper runnableWrapper = new RunnableWrapper(looper, handler, taskWrapper);
                synchronized(pendingTasks) {
                    // The entry is added before posting so the removal in TaskWrapper.run cannot
                    // happen first and leave a stale entry behind.
                    pendingTasks.put(runnable, new PendingTask(runnableWrapper, task));
                }

                // A zero delay queues the wrapper behind any messages already waiting on the
                // target looper.
                handler.postDelayed(runnableWrapper, 0L);
            }
        }
    }

    /**
     * All the start methods lock the class, so each thread is created and started once; getLooper
     * blocks until the new thread has prepared its looper.
     */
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
            normalThread = new HandlerThread("sNormalHandler", Process.THREAD_PRIORITY_DEFAULT);
            normalThread.start();
            normalHandler = new HandlerEx("sNormalHandler", normalThread.getLooper());
        }

    }

    private static synchronized void initMainHandler() {
        if (mainHandler == null) {
            // Always bound to the main looper, whichever thread calls post first.
            mainHandler = new HandlerEx("BackgroundHandler.MainThreadHandler + 38", Looper.getMainLooper());
        }

    }

    private static synchronized void startSharedPrefsThread() {
        if (sharedPrefsThread == null) {
            sharedPrefsThread = new HandlerThread("sSharedPreferencesHandler", Process.THREAD_PRIORITY_DEFAULT);
            sharedPrefsThread.start();
            sharedPrefsHandler = new HandlerEx("sSharedPreferencesHandler", sharedPrefsThread.getLooper());
        }

    }

    /**
     * A thread without a looper gets null from myLooper, which never equals the main looper, so
     * the result is false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Value stored in pendingTasks: the wrapper that was actually posted and the dispatch code it
     * was sent with.
     */
    private static final class PendingTask {
        private Runnable task;
        private Integer type;

        public PendingTask(Runnable task, Integer type) {
            this.task = task;
            this.type = type;
        }
    }

    /**
     * Wraps the caller's runnable so it runs on the target thread with pending-entry cleanup, an
     * optional watchdog and error reporting.
     */
    static final class TaskWrapper implements Runnable {

        final Runnable task;
        final Runnable callback;
        final boolean forceMain;
        final Looper looper;

        TaskWrapper(Runnable runnable, Looper looper) {
            this.task = runnable;
            this.callback = null;
            this.forceMain = false;
            this.looper = looper;
        }

        public final void run() {
            Runnable watchdog = null;
            if (ThreadDispatcher.watchdogHandler != null) {
                // If the task is still running after 30 seconds, the watchdog posts a
                // RuntimeException to the main thread with the task's toString as its cause,
                // unless a debugger is attached.
                watchdog = new Runnable() {
                    public final void run() {
                       ThreadDispatcher.mainHandler.post(new Runnable() {
                           public final void run() {
                               if (!Debug.isDebuggerConnected()) {
                                   throw new RuntimeException("这里使用了ThreadManager.post函数运行了一个超过30s的任务，请查看这个任务是否是非常耗时的任务，或者存在死循环，或者存在死锁，或者存在一直卡住线程的情况，如果存在上述情况请解决或者使用ThreadManager.execute函数放入线程池执行该任务。", new Throwable(task.toString()));
                               }
                           }
                       });
                    }
                };

            }

            if (ThreadDispatcher.watchdogHandler != null) {
                ThreadDispatcher.watchdogHandler.postDelayed(watchdog, 30000L);
            }

                synchronized(ThreadDispatcher.pendingTasks) {
                    // The entry is removed before the task runs, so a task that reposts itself
                    // from run adds a fresh entry that is not then deleted.
                    ThreadDispatcher.pendingTasks.remove(task);
                }


                try {
                    task.run();
                } catch (final Throwable throwable) {
                    // Every throwable is handed to the error reporter and then swallowed, unless
                    // debug mode rethrows it uncaught on the main thread with the original as
                    // cause.
                    ErrorReporter.handleOutOfMemory(throwable);
                    if (ThreadDispatcher.debugMode) {
                        ThreadDispatcher.mainHandler.post(new Runnable() {
                            public final void run() {
                                throw new RuntimeException(Log.getStackTraceString(throwable), throwable);
                            }
                        });
                    }
                }
            if (ThreadDispatcher.watchdogHandler != null) {
                // Cancelling here means only tasks that run longer than 30 seconds ever trigger
                // the watchdog.
                ThreadDispatcher.watchdogHandler.removeCallbacks(watchdog);
            }

            // The callback goes back to the posting thread's looper, or to the main thread when
            // forceMain is set or the poster was the main thread.
            if (callback != null) {
                if (!forceMain && this.looper != ThreadDispatcher.mainHandler.getLooper()) {
                    (new Handler(this.looper)).post(callback);
                } else {
                    ThreadDispatcher.mainHandler.post(callback);
                }
            }
        }
    }

    /**
     * The runnable that post actually queues on the target handler.
     */
    static final class RunnableWrapper implements Runnable {
        final Runnable task = null;
        final boolean forceMain;
        final Looper looper;
        final Handler handler;
        final Runnable runnable;

        RunnableWrapper(Looper looper, Handler handler, Runnable runnable) {
            this.forceMain = false;
            this.looper = looper;
            this.handler = handler;
            this.runnable = runnable;
        }

        public final void run() {
            // With a task set, the task first runs on the posting looper (or the main thread) and
            // only then is the wrapped runnable posted to the target handler.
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
                // Runs the TaskWrapper on the target handler's thread.
                runnable.run();
            }
        }
    }
}
