package com.elrinix.sigma.base.asytool;

import android.support.annotation.Nullable;

/**
 * simple observer with empty start and cancel callbacks
 *
 */
public abstract class SimpleObserver<T> implements AsyObserver<T>{


    /**
     * Subclasses implement only onResult and onError. Start and cancel notices are ignored.
     */
    @Override
    public void onStart(@Nullable AsyDisposable asyDisposable) {

    }


    @Override
    public void onCancel() {

    }
}
