/*
 * Turns the untyped results an AsyObserver receives into typed onFailure and onSuccess calls.
 * onResult expects an Either of Failure and DATA and hands it to dispatchResult, and onError wraps
 * the Throwable in a ThrowableFailure, so subclasses only need to implement the two abstract
 * methods.
 */
package com.elrinix.biubiu.framework.arch;

import android.support.annotation.Nullable;

import com.elrinix.biubiu.framework.arch.data.Either;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.ServerFailure;
import com.elrinix.biubiu.framework.arch.failure.ThrowableFailure;
import com.elrinix.sigma.base.asytool.AsyDisposable;
import com.elrinix.sigma.base.asytool.AsyObserver;

/**
 * Adapts raw AsyObserver results into typed onFailure and onSuccess calls.
 */
public abstract class AsyObserverAdapter<DATA> implements AsyObserver {
    @Override
    public void onResult(Object result) {
        // The cast does not check the generic arguments, but a result that is not an Either at all
        // throws ClassCastException here.
        dispatchResult((Either<Failure, DATA>)result);
    }

    @Override
    public void onStart(@Nullable AsyDisposable disposable) {
    }

    @Override
    public void onError(Throwable throwable) {
        onFailure(new ThrowableFailure(throwable));
    }

    /**
     * A null result becomes a ServerFailure, a result holding a left value goes to onFailure, and
     * any other result sends its right value, which may be null, to onSuccess.
     */
    public final void dispatchResult(Either<Failure, DATA> result) {
        if (result == null) {
            onFailure(new ServerFailure());
        } else if (result.hasLeft()) {
            onFailure(result.left);
        } else {
            onSuccess(result.right);
        }
    }

    @Override
    public void onCancel() {
    }

    public abstract void onFailure(Failure failure);

    public abstract void onSuccess(DATA data);
}
