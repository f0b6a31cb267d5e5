/*
 * Callbacks from AsyTask: onStart before the action runs, then onResult, onError or onCancel.
 */
package com.elrinix.sigma.base.asytool;

import android.support.annotation.Nullable;

/**
 * a observer for task
 *
 */
public interface AsyObserver<T> {

    void onStart(@Nullable AsyDisposable asyDisposable);

    void onResult(T t);

    void onError(Throwable throwable);

    void onCancel();
}
