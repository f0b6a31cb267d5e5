/*
 * A ViewModel base that lazily builds one MutableLiveData per instance and exposes it as read-only
 * LiveData or as mutable data. Subclasses can supply their own container through
 * createMutableData. onCleared drops the data and the reset listener.
 */
package com.elrinix.biubiu.framework.arch;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

/**
 * ViewModel base class to conforms to life cycle framwork
 */
public abstract class BaseViewModel<DATA> extends ViewModel {
    /**
     * Stays null until getMutableData or getLiveData is first called.
     */
    protected MutableLiveData<DATA> mutableData;
    protected IDataResetListener resetListener;

    public final LiveData<DATA> getLiveData() {
        // This returns the same object as getMutableData, typed as LiveData so callers cannot post
        // values through it.
        return getMutableData();
    }

    public final MutableLiveData<DATA> getMutableData() {
        if (mutableData == null) {
            // createMutableData is called only when no instance exists, so an override runs once
            // per creation.
            mutableData = createMutableData();
        }
        return mutableData;
    }

    public final void setResetListener(IDataResetListener listener) {
        resetListener = listener;
    }

    /**
     * create mutable data
     */
    @NonNull
    protected MutableLiveData<DATA> createMutableData() {
        return new MutableLiveData<>();
    }

    @CallSuper
    @Override
    protected void onCleared() {
        // After clearing, a later getLiveData call would build a fresh, empty MutableLiveData.
        resetListener = null;
        mutableData   = null;
    }

    /**
     * The listener is stored through setResetListener and released in onCleared.
     */
    public interface IDataResetListener {
        void onDataReset();
    }
}
