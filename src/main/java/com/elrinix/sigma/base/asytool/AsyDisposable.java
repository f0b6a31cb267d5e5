/*
 * Cancellation handle that AsyTask checks before running its action and again before delivering
 * results.
 */
package com.elrinix.sigma.base.asytool;

/**
 * task disposable
 */
public interface AsyDisposable {

    boolean isDisposed();

    void dispose();
}
