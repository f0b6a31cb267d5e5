package com.uc.woodpecker.thread;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uc.woodpecker.utils.ErrorReporter;

/**
 * Wraps a posted runnable: it clears the pending entry, runs the runnable and contains any
 * Throwable it throws.
 */
final class ThreadDispatcher$1 implements Runnable {

    final Runnable task;
    final Runnable callback;
    final boolean forceMain;
    final Looper looper;

    ThreadDispatcher$1(Runnable runnable, Looper looper) {
        this.task = runnable;
        this.callback = null;
        this.forceMain = false;
        this.looper = looper;
    }

    public final void run() {
        Runnable watchdog = null;
        // The 30000 ms watchdog fires only if the task is still running at that point, since it is
        // removed after the task returns. Its exception is thrown on the main thread and skipped
        // while a debugger is attached.
        if (ThreadDispatcher.watchdogHandler != null) {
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

            // Removed before running, so an entry in pendingTasks means queued but not yet
            // started.
            synchronized(ThreadDispatcher.pendingTasks) {
                ThreadDispatcher.pendingTasks.remove(task);
            }


            try {
                task.run();
            } catch (final Throwable throwable) {
                // Throwables never leave run(). In debugMode they are rethrown on the main thread.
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
            ThreadDispatcher.watchdogHandler.removeCallbacks(watchdog);
        }

        if (callback != null) {
            if (!forceMain && this.looper != ThreadDispatcher.mainHandler.getLooper()) {
                (new Handler(this.looper)).post(callback);
            } else {
                ThreadDispatcher.mainHandler.post(callback);
            }
        }
    }
}
