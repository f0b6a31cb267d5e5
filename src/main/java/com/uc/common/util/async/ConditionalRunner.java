/*
 * Runnable that the work handler runs first for each ThreadManager post. With an action, it runs
 * the action on a chosen looper and then posts a completion to a handler; with no action, it runs
 * the completion at once. The constructor leaves action null and forceMain false, so each run
 * calls the completion directly on the thread that runs this runner.
 */
package com.uc.common.util.async;

import android.os.Handler;
import android.os.Looper;

final class ConditionalRunner implements Runnable {
    final Runnable action;
    final Runnable completion;
    final Handler handler;
    final boolean forceMain;
    final Looper looper;

    ConditionalRunner(Looper looper, Handler handler, Runnable completion) {
        this.action = null;
        this.forceMain = false;
        this.looper = looper;
        this.handler = handler;
        this.completion = completion;
        return;
    }

    @Override  // java.lang.Runnable
    public void run() {
        if(this.action != null) {
            // An action goes to the main handler when forced or when the target looper is the main
            // looper. Otherwise a new Handler on that looper runs it.
            if(this.forceMain || this.looper == ThreadManager.mainHandler.getLooper()) {
                ThreadManager.mainHandler.post(new Runnable() {
                    @Override  // java.lang.Runnable
                    public void run() {
                        final ConditionalRunner conditionalRunner = ConditionalRunner.this;
                        conditionalRunner.action.run();
                        // The completion is posted only after the action returns, so the two never
                        // overlap.
                        conditionalRunner.handler.post(conditionalRunner.completion);
                    }
                });
            }
            else {
                new Handler(this.looper).post(new Runnable() {
                    @Override  // java.lang.Runnable
                    public void run() {
                        final ConditionalRunner conditionalRunner = ConditionalRunner.this;
                        conditionalRunner.action.run();
                        conditionalRunner.handler.post(conditionalRunner.completion);
                    }
                });
            }
        }
        else {
            this.completion.run();
        }
    }
}
