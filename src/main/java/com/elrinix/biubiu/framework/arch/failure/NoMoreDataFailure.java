/*
 * Failure with code -1 and a fixed message saying no more data was obtained.
 */
package com.elrinix.biubiu.framework.arch.failure;

public final class NoMoreDataFailure extends Failure {
    public NoMoreDataFailure() {
        super(-1, "get no more data");
    }
}
