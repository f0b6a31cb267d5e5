/*
 * Mutable live data that tracks its own state and reports observe calls and active and inactive
 * transitions to a listener. Once it has gone inactive, a new observe call is reported through
 * AssertUtil.check before registering.
 */
package com.elrinix.biubiu.features.base.centre.base;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elrinix.common.util.other.AssertUtil;

class StateListenLiveData<T> extends MutableLiveData<T> {

    /**
     * Stays IDLE until the first active observer, then becomes ACTIVE or INACTIVE with each
     * transition. A stopped owner that starts again moves it from INACTIVE back to ACTIVE.
     */
    private State state = State.IDLE;

    private OnStateListener<T> stateListener;

    StateListenLiveData(OnStateListener<T> listener) {
        this.stateListener = listener;
    }

    private void assertNotInactive() {
        if (state == State.INACTIVE) {
            AssertUtil.check(false, "This liveData is not available, please obtain a new one!");
        }
    }

    @Override
    public final void observe(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
        assertNotInactive();
        // The listener hears each observe call only after registration, so it can read the current
        // value.
        super.observe(owner, observer);
        if (stateListener != null) {
            stateListener.onObserved(this);
        }
    }

    @Override
    public final void observeForever(@NonNull Observer<T> observer) {
        assertNotInactive();
        super.observeForever(observer);
        if (stateListener != null) {
            stateListener.onObserved(this);
        }
    }

    @Override
    protected final void onActive() {
        super.onActive();
        state = State.ACTIVE;
        if (stateListener != null) {
            stateListener.onActive(this);
        }
    }

    @Override
    protected final void onInactive() {
        // super runs first, and the state is set before the listener is told, so the listener may
        // drop this instance.
        super.onInactive();
        state = State.INACTIVE;
        if (stateListener != null) {
            stateListener.onInactive(this);
        }
    }

    public enum State {
        IDLE,
        ACTIVE,
        INACTIVE
    }

    public interface OnStateListener<T> {

        void onObserved(LiveData<T> liveData);

        void onActive(LiveData<T> liveData);

        void onInactive(LiveData<T> liveData);
    }
}
