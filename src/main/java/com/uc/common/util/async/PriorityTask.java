/*
 * Wraps each pool task from ThreadManager.execute. It sets the pool thread's priority, runs the
 * task, and posts an optional completion on success. In debug mode it rethrows any failure on the
 * main thread. The constructor fixes the priority at 10 and leaves both completion fields null.
 */
package com.uc.common.util.async;

import android.os.Process;

import com.uc.common.util.log.LogUtil;
import com.uc.common.util.os.HandlerEx;

final class PriorityTask implements Runnable {
    final HandlerEx completionHandler;
    final Runnable completionTask;
    final int priority;
    final Runnable task;

    PriorityTask(Runnable task) {
        super();
        this.priority = 10;
        this.task = task;
        this.completionHandler = null;
        this.completionTask = null;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        Process.setThreadPriority(this.priority);
        try {
            this.task.run();
            // The completion is posted only when the task returns normally; a throw skips it.
            if(this.completionHandler != null && this.completionTask != null) {
                this.completionHandler.post(this.completionTask);
            }
        }
        catch(Throwable error) {
            if(ThreadManager.debugMode) {
                if(ThreadManager.mainHandler == null) {
                    // mainHandler may not exist yet if nothing has been posted, so it is created
                    // first.
                    ThreadManager.ensureMainHandler();
                }
                ThreadManager.mainHandler.post(new Runnable() {
                    @Override  // java.lang.Runnable
                    public final void run() {
                        throw new RuntimeException(LogUtil.getStackTraceString(error), error);
                    }
                });
            }
            return;
        }
        finally {
            // pool threads go back to background priority (10) after each task
            if(this.priority != 10) {
                Process.setThreadPriority(10);
            }
        }
    }
}
