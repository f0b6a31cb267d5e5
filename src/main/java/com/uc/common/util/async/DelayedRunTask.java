/*
 * Runs one task posted through ThreadManager on the thread that executes it, adding a hang check
 * and error reporting. Before the task it schedules a 30-second check on
 * ThreadManager.timeoutHandler, when that handler exists, and removes the task's entry from
 * ThreadManager.pendingTasks. After the task it cancels the check and posts any completion to the
 * main looper or to the captured looper.
 */
package com.uc.common.util.async;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.uc.common.util.log.LogUtil;

final class DelayedRunTask implements Runnable {
    final Runnable completion;
    final boolean forceMain;
    final Looper looper;
    final Runnable task;

    DelayedRunTask(Runnable task, Looper looper) {
        super();
        this.task = task;
        this.completion = null;
        this.forceMain = false;
        this.looper = looper;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        Runnable hangIndicator = null;
        if(ThreadManager.timeoutHandler != null) {
            hangIndicator = new Runnable() {
                @Override  // java.lang.Runnable
                public final void run() {
                    // If the task is still running after 30 s, the main thread throws a
                    // RuntimeException with task.toString() as the cause, unless a debugger is
                    // attached.
                    ThreadManager.mainHandler.post(new Runnable() {  // 这里使用了ThreadManager.post函数运行了一个超过30s的任务，请查看这个任务是否是非常耗时的任务，或者存在死循环，或者存在死锁，或者存在一直卡住线程的情况，如果存在上述情况请解决或者使用ThreadManager.execute函数放入线程池执行该任务。
                        @Override  // java.lang.Runnable
                        public final void run() {
                            if(!Debug.isDebuggerConnected()) {
                                throw new RuntimeException("这里使用了ThreadManager.post函数运行了一个超过30s的任务，请查看这个任务是否是非常耗时的任务，或者存在死循环，或者存在死锁，或者存在一直卡住线程的情况，如果存在上述情况请解决或者使用ThreadManager.execute函数放入线程池执行该任务。", new Throwable(task.toString()));
                            }
                        }
                    });
                }
            };
            ThreadManager.timeoutHandler.postDelayed(hangIndicator, 30000);
        }

        // pendingTasks is keyed by the task itself, so a task posted twice has one entry, and
        // whichever run comes first removes it.
        synchronized(ThreadManager.pendingTasks) {
            ThreadManager.pendingTasks.remove(this.task);
        }

        try {
            this.task.run();
        }
        catch(Throwable error) {
            // Errors are swallowed unless debugMode is on. In debug mode they are rethrown on the
            // main thread, so the crash shows this stack trace.
            if(ThreadManager.debugMode) {
                ThreadManager.mainHandler.post(new Runnable() {
                    @Override  // java.lang.Runnable
                    public final void run() {
                        throw new RuntimeException(LogUtil.getStackTraceString(error), error);
                    }
                });
            }
        }

        if(ThreadManager.timeoutHandler != null) {
            // This runs after both success and a caught failure, so a task that finishes within 30
            // s never triggers the check.
            ThreadManager.timeoutHandler.removeCallbacks(hangIndicator);
        }

        if(this.completion != null) {
            if(this.forceMain || this.looper == ThreadManager.mainHandler.getLooper()) {
                ThreadManager.mainHandler.post(this.completion);
            }
            else {
                new Handler(this.looper).post(this.completion);
            }
        }
    }
}
