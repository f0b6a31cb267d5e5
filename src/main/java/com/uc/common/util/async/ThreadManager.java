/*
 * Static hub for running work off the caller's thread. execute sends tasks to a fixed thread pool,
 * each wrapped in PriorityTask. post and postDelayed queue tasks on one shared WorkHandler thread:
 * each task is wrapped in a DelayedRunTask, that is wrapped in a ConditionalRunner, and the runner
 * is recorded in pendingTasks under the task and posted to the work handler. The runner then runs
 * the DelayedRunTask on the work thread, which clears the record. Synchronized helpers create
 * mainHandler, workHandler and the work thread the first time they are needed.
 */
package com.uc.common.util.async;

import android.os.HandlerThread;
import android.os.Looper;

import com.uc.common.util.device.CpuInfo;
import com.uc.common.util.os.HandlerEx;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadManager {
    public static abstract class AbstractTask implements Runnable {
        public AbstractTask() {
            super();
        }
    }

    private static final class DelayedTask {
        private Runnable runnable;
        private Integer type;

        public DelayedTask(Runnable runnable, Integer type) {
            this.runnable = runnable;
            this.type = type;
        }
    }

    static boolean debugMode = false;
    static HandlerEx mainHandler;
    private static HandlerEx workHandler;
    private static HandlerThread workThread;
    /**
     * Guarded by synchronizing on the map itself, both here and in DelayedRunTask.
     */
    static HashMap<Object, DelayedTask> pendingTasks;
    private static final int poolSize;
    private static ExecutorService threadPool;
    static HandlerEx timeoutHandler;

    static {
        // Example: 4 cores give max(6, 5) = 6 threads; 2 cores give max(4, 5) = 5.
        poolSize = Math.max(CpuInfo.getCoreCount() + 2, 5);
        ThreadManager.threadPool = Executors.newFixedThreadPool(ThreadManager.poolSize);
        ThreadManager.workThread = null;
        ThreadManager.pendingTasks = new HashMap<Object, DelayedTask>();
    }

    public ThreadManager() {
        super();
    }

    public static void execute(Runnable task) {
        try {
            // Once the pool is shut down, tasks are dropped without any report.
            if(!ThreadManager.threadPool.isShutdown()) {
                ThreadManager.threadPool.execute(new PriorityTask(task));
            }
        }
        catch(Exception ex) {
            // A rejected submission is reported only in debug mode, by crashing on the main thread
            // with the exception.
            if(ThreadManager.debugMode) {
                if(ThreadManager.mainHandler == null) {
                    ThreadManager.ensureMainHandler();
                }
                ThreadManager.mainHandler.post(new ExceptionRethrower(ex));
            }
        }
    }

    public static void post(Runnable task) {
        ThreadManager.postDelayedInternal(task, 0);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        ThreadManager.postDelayedInternal(task, delayMillis);
    }

    private static void postDelayedInternal(Runnable task, long delayMillis) {
        // A null task is ignored.
        if(task == null) {
            return;
        }
        if(ThreadManager.mainHandler == null) {
            ThreadManager.ensureMainHandler();
        }
        if(ThreadManager.workHandler == null) {
            ThreadManager.startWorkThread();
        }
        // The handler is still null only if startWorkThread did not create one; the task is then
        // dropped.
        if(ThreadManager.workHandler == null) {
            return;
        }
        // The caller's looper is captured for completions; a thread without a looper falls back to
        // the main looper.
        Looper looper = Looper.myLooper();
        if(looper == null) {
            looper = ThreadManager.mainHandler.getLooper();
        }
        DelayedRunTask delayedTask = new DelayedRunTask(task, looper);
        ConditionalRunner conditionalRunner = new ConditionalRunner(looper, ThreadManager.workHandler, delayedTask);
        synchronized(ThreadManager.pendingTasks) {
            ThreadManager.pendingTasks.put(task, new DelayedTask(conditionalRunner, 1));
        }
        // A delay of 0 from post queues the runner behind work already waiting on the WorkHandler
        // thread.
        ThreadManager.workHandler.postDelayed(conditionalRunner, delayMillis);
    }

    /**
     * Synchronized and null-checked, so concurrent first posts start only one WorkHandler thread.
     */
    private static synchronized void startWorkThread() {
        if(ThreadManager.workThread == null) {
            ThreadManager.workThread = new HandlerThread("WorkHandler", 5);
            ThreadManager.workThread.start();
            ThreadManager.workHandler = new HandlerEx("WorkHandler", ThreadManager.workThread.getLooper());
        }
        return;
    }

    /**
     * Callers check for null without holding the lock; this second check under the lock keeps a
     * single main handler.
     */
    static synchronized void ensureMainHandler() {
        if(ThreadManager.mainHandler == null) {
            ThreadManager.mainHandler = new HandlerEx("BackgroundHandler.MainThreadHandler + 38", Looper.getMainLooper());
        }
    }
}
