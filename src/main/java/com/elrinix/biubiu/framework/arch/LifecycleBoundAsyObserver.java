package com.elrinix.biubiu.framework.arch;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.Nullable;

import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.sigma.base.asytool.AsyDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards callbacks to the wrapped observer while the owner is at least started;
 * otherwise they are queued and replayed once the owner becomes started.
 */
public class LifecycleBoundAsyObserver<T> extends AsyObserverAdapter<T> implements
        GenericLifecycleObserver {
    /**
     * Guards pendingActions, which is filled from posted runnables and drained in onStateChanged.
     */
    private final Object lock = new Object();
    private LifecycleOwner              owner;
    private AsyObserverAdapter<T>       observer;
    private boolean                     wasActive     = false;
    /**
     * Adds one each time the owner becomes started and subtracts one when it stops being started.
     */
    private int                         activeCount   = 0;
    private List<Runnable> pendingActions;

    public LifecycleBoundAsyObserver(LifecycleOwner owner,
            AsyObserverAdapter<T> observer) {
        AssertUtil.checkNotNull(owner, null);
        AssertUtil.checkNotNull(observer, null);
        this.owner = owner;
        this.observer = observer;
        // Called last so owner and observer are set before any catch-up state events arrive from
        // addObserver.
        this.owner.getLifecycle().addObserver(this);
    }

    private boolean isOwnerStarted() {
        return owner == null ?
                false : owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Every callback is re-posted through ThreadUtil.post(2, ...). Whether the owner is started is
     * checked when the runnable runs, not when the callback arrives.
     */
    @Override
    public void onStart(@Nullable final AsyDisposable disposable) {
        if (observer != null) {
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    if (isOwnerStarted()) {
                        // owner is started, can invoke observer action directly.
                        observer.onStart(disposable);
                    } else {
                        // owner is not started, keep it in the pending
                        // action queue until the owner becomes started.
                        synchronized (lock) {
                            // Queued actions keep arrival order, so onStart, onFailure and
                            // onSuccess replay in the order they were received.
                            if (pendingActions == null) {
                                pendingActions = new ArrayList<>();
                            }
                            pendingActions.add(new Runnable() {
                                @Override
                                public void run() {
                                    observer.onStart(disposable);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCancel() {
        if (observer != null) {
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    if (isOwnerStarted()) {
                        // owner is started, can invoke observer action directly.
                        observer.onCancel();
                    } else {
                        // owner is not started, keep it in the pending
                        // action queue until the owner becomes started.
                        synchronized (lock) {
                            if (pendingActions == null) {
                                pendingActions = new ArrayList<>();
                            }
                            pendingActions.add(new Runnable() {
                                @Override
                                public void run() {
                                    observer.onCancel();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void onFailure(final Failure failure) {
        if (observer != null) {
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    if (isOwnerStarted()) {
                        // owner is started, can invoke observer action directly.
                        observer.onFailure(failure);
                    } else {
                        // owner is not started, keep it in the pending
                        // action queue until the owner becomes started.
                        synchronized (lock) {
                            if (pendingActions == null) {
                                pendingActions = new ArrayList<>();
                            }
                            pendingActions.add(new Runnable() {
                                @Override
                                public void run() {
                                    observer.onFailure(failure);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void onSuccess(final T data) {
        if (observer != null) {
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    if (isOwnerStarted()) {
                        // owner is started, can invoke observer action directly.
                        observer.onSuccess(data);
                    } else {
                        // owner is not started, keep it in the pending
                        // action queue until the owner becomes started.
                        synchronized (lock) {
                            if (pendingActions == null) {
                                pendingActions = new ArrayList<>();
                            }
                            pendingActions.add(new Runnable() {
                                @Override
                                public void run() {
                                    observer.onSuccess(data);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Once the owner is DESTROYED, this object detaches, drops both references and discards
        // queued actions, so nothing queued is ever replayed.
        if (owner != null &&
                owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            if (owner != null) {
                owner.getLifecycle().removeObserver(this);
                observer = null;
                owner = null;
            }
            synchronized (lock) {
                if (pendingActions != null) {
                    pendingActions.clear();
                }
            }
            return;
        }

        // The loop body runs only when the started state has changed since the last event.
        // Repeated events in the same state do nothing.
        for (boolean isActive = isOwnerStarted(); isActive != wasActive; ) {
            wasActive = isActive;
            activeCount += wasActive ? 1 : -1;
            if (!wasActive) {
                // no lifecycle state is active, just break.
                return;
            }

            if (isOwnerStarted()) {
                Runnable[] runnables = null;
                // The queue is copied and cleared under the lock, then replayed outside it.
                // Actions queued during the replay wait for the next transition to started.
                synchronized (lock) {
                    if (pendingActions != null && pendingActions.size() > 0) {
                        runnables = new Runnable[pendingActions.size()];
                        pendingActions.toArray(runnables);
                        pendingActions.clear();
                    }
                }

                if (runnables != null) {
                    // The whole batch runs here, before any later posted callback, preserving
                    // queue order.
                    for (Runnable runnable : runnables) {
                        runnable.run();
                    }
                }
                return;
            }

            isActive = false;
        }
    }
}
