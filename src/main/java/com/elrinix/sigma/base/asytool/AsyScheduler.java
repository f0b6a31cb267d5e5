/*
 * Routes runnables by AsyScheduler.Thread. ui goes to the main looper; bg and io each go to one
 * lazily started background HandlerThread named after the scheduler; poll goes to a lazily built
 * cached thread pool. Runnables posted to the same handler run one at a time in post order, while
 * pool tasks may run in parallel. Nothing in this class shuts down the threads or the pool it
 * creates.
 */
package com.elrinix.sigma.base.asytool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

/**
 * task scheduler to handle post task
 *
 */
public class AsyScheduler {

    private Handler normalHandler;
    private Handler ioHandler;
    private Handler mainHandler;
    private HandlerThread normalThread;
    private HandlerThread ioThread;
    private ExecutorService executor;

    private String name;


    public AsyScheduler(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    private synchronized Handler getIoHandler() {
        // The synchronized getters stop concurrent first posts from starting two threads, and
        // getLooper waits until the started thread has its looper ready.
        if (ioThread == null) {
            ioThread = new HandlerThread(name + "_IOThread", Process.THREAD_PRIORITY_BACKGROUND);
            ioThread.start();
            ioHandler = new ThreadHandler(ioThread.getLooper(),false);
        }
        return ioHandler;
    }

    @NonNull
    private synchronized Handler getNormalHandler() {
        if (normalThread == null) {
            normalThread = new HandlerThread(name + "_NormalThread", Process.THREAD_PRIORITY_BACKGROUND);
            normalThread.start();
            normalHandler = new ThreadHandler(normalThread.getLooper(),false);
        }
        return normalHandler;
    }

    @NonNull
    private synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new ThreadHandler(Looper.getMainLooper(),true);
        }
        return mainHandler;
    }

    /**
     * Any value other than poll, ui or bg, including null, goes to the io handler.
     */
    public final void post(Thread thread, Runnable r) {
        if (thread == Thread.poll) {
            // Pool tasks skip ThreadHandler and run directly on pool threads.
            getPollExecutor().execute(r);
            return;
        }
        Handler handler;
        if (thread == Thread.ui) {
            handler = getMainHandler();
        } else if (thread == Thread.bg) {
            handler = getNormalHandler();
        } else {
            handler = getIoHandler();
        }
        handler.post(r);
    }

    private synchronized ExecutorService getPollExecutor() {
        if (executor == null) {
            // With zero core threads, no upper bound and a SynchronousQueue, each execute reuses
            // an idle thread or starts a new one, and an idle thread ends after 60 seconds.
            executor = new ThreadPoolExecutor(0,
                    Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public java.lang.Thread newThread(Runnable runnable) {
                            return new java.lang.Thread(runnable, "AsyScheduler Thread");
                        }
                    });
        }
        return executor;
    }

    public enum Thread {
        io, ui, bg, poll
    }

    /**
     * handler to check task thread, make sure it will be run in correct thread
     */
    final class ThreadHandler extends Handler {

        /**
         * True only for the main-looper handler; the io and bg handlers pass false.
         */
        private boolean mainLooperOnly = false;

        public ThreadHandler(Looper looper, boolean mainLooperOnly) {
            super(looper);
            this.mainLooperOnly = mainLooperOnly;
        }

        @Override
        public final void handleMessage(Message msg) {
            boolean onMainLooper = getLooper() == Looper.getMainLooper();
            // The handlers built here always set this flag to match whether their looper is the
            // main one, so they pass; a mismatch throws through Assert.fail.
            if(mainLooperOnly != onMainLooper) {
                //current thread is not in expected thread
                Assert.fail("current thread is not in right thread");
                return;
            }
            super.handleMessage(msg);
        }
    }
}
