/*
 * Runs an AsyAction on the scheduler thread chosen by subscribeOn, passes its result through any
 * processors in order, and delivers it to the observer on the observeOn thread. Callers set the
 * public fields before start, which only posts work; each later hop reads the fields again when it
 * runs. Processing happens on the subscribe thread, or on the shared bg thread when isAsync
 * returns true. Disposal is checked before the action runs and again before each delivery, where
 * it becomes onCancel.
 */
package com.elrinix.sigma.base.asytool;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * task for async tool
 *
 */
public class AsyTask<T> {


    /**
     * Applied in list order, each output feeding the next; a null or empty list leaves the result
     * unchanged.
     */
    private CopyOnWriteArrayList<AsyProcessor> processors;
    AsyScheduler scheduler;
    public AsyScheduler.Thread subscribeOn = AsyScheduler.Thread.io;
    public AsyScheduler.Thread observeOn = AsyScheduler.Thread.io;
    AsyAction<T> action;
    /**
     * While this is null, the task can never be cancelled.
     */
    AsyDisposable disposable;

    /**
     * A raw type, so results reach onResult unchecked; every step works without an observer.
     */
    public AsyObserver observer;

    protected AsyTask(AsyAction<T> action) {
        this.action = action;
        // Called from the constructor, so a subclass override runs before the subclass's own field
        // initializers.
        scheduler = getScheduler();
    }

    /**
     * interface to create Task
     *
     * @param action action to deliver result
     */
    public static <T> AsyTask<T> create(AsyAction<T> action) {
        if (action == null) {
            throw new NullPointerException("action is null");
        }
        return new AsyTask<T>(action);
    }

    /**
     * custom a scheduler for sub class
     */
    public AsyScheduler getScheduler() {
        return SchedulerHolder.instance;
    }

    /**
     * Returns true when a disposable exists and reports itself disposed; the observer then gets
     * onCancel and the caller must stop.
     */
    final boolean cancelIfDisposed() {
        if (disposable != null && disposable.isDisposed()) {
            if(observer != null) {
                observer.onCancel();
            }
            return true;
        }
        return false;
    }

    /**
     * run task with action
     */
    public final void start() {
        scheduler.post(subscribeOn, new Runnable() {

            @Override
            public void run() {
                try {
                    if (observer != null) {
                        // onStart comes before the disposal check, so a task disposed before it
                        // starts still reports start and then cancel.
                        observer.onStart(disposable);
                    }

                    if (cancelIfDisposed()) {
                        return;
                    }
                    // The action runs on the subscribeOn thread, and an exception here skips
                    // processing and goes to onError.
                    final T result = action.run();
                    if (isAsync()) {
                        // Processing moves to bg, which frees the action's thread once this post
                        // is queued.
                        scheduler.post(AsyScheduler.Thread.bg, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Object finalResult = result;
                                    if (processors != null && !processors.isEmpty()) {
                                        for (AsyProcessor processor : processors) {
                                            // With processors p1 then p2 and result r, finalResult
                                            // becomes p2.run(p1.run(r)).
                                            finalResult = processor.run(finalResult);
                                        }
                                    }
                                    final Object afterProcess = finalResult;
                                    // A second post happens only when observeOn is not the bg
                                    // thread. Otherwise, this branch delivers the result right here
                                    // on the bg thread.
                                    if (observeOn != AsyScheduler.Thread.bg && observer != null) {
                                        scheduler.post(observeOn, new Runnable() {
                                            @Override
                                            public void run() {
                                                if (cancelIfDisposed()) {
                                                    return;
                                                }
                                                if (observer != null) {
                                                    observer.onResult(afterProcess);
                                                }
                                            }
                                        });
                                    } else {
                                        if (cancelIfDisposed()) {
                                            return;
                                        }
                                        if (observer != null) {
                                            observer.onResult(afterProcess);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Exceptions from processors, and from onResult when it is
                                    // called inline on bg, reach onError here.
                                    if (observer != null) {
                                        observer.onError(e);
                                    }
                                }
                            }
                        });
                    } else {
                        Object finalResult = result;
                        if (processors != null && !processors.isEmpty()) {
                            for (AsyProcessor processor : processors) {
                                finalResult = processor.run(finalResult);
                            }
                        }
                        final Object afterProcess = finalResult;
                        // Delivery stays on the current thread when both fields name the same
                        // thread or no observer is set; with the default io and io, delivery
                        // happens inline.
                        if (observeOn != subscribeOn && observer != null) {
                            scheduler.post(observeOn, new Runnable() {
                                @Override
                                public void run() {
                                    if (cancelIfDisposed()) {
                                        return;
                                    }
                                    if (observer != null) {
                                        observer.onResult(afterProcess);
                                    }
                                }
                            });
                        } else {
                            if (cancelIfDisposed()) {
                                return;
                            }
                            if (observer != null) {
                                observer.onResult(afterProcess);
                            }
                        }

                    }
                } catch (Exception e) {
                    // Only Exception subclasses are caught, so an Error thrown by the action or a
                    // processor never becomes onError.
                    if (observer != null) {
                        observer.onError(e);
                    }
                }
            }
        });
    }

    /**
     * if true, the result is processed on the bg thread,
     * else on the subscribe thread; false by default
     */
    public boolean isAsync() {
        // Override to return true to move processing onto the bg thread.
        return false;
    }

    /**
     * The holder class puts off building the shared CommonScheduler until getScheduler first runs,
     * and class initialization makes that happen once.
     */
    private static final class SchedulerHolder {
        private static final AsyScheduler instance = new CommonScheduler();
    }

    /**
     * Its name gives threads called common_IOThread and common_NormalThread.
     */
    public static final class CommonScheduler extends AsyScheduler {

        private CommonScheduler() {
            super("common");
        }
    }
}
