package com.elrinix.sigma.base.asytool;

/**
 * action interface for custom usage
 *
 */
public interface AsyAction<T> {
    /**
     * Produces the raw result on the subscribe thread. An exception thrown here is passed to
     * onError.
     */
    T run();
}
