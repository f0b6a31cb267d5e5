package com.elrinix.sigma.base.asytool;

/**
 * interface for raw to target processor
 *
 */
public interface AsyProcessor<T, V> {

    /**
     * Maps one stage's output to the next. Processors run in list order.
     */
    V run(T t);
}
