/*
 * Failure wrapping a Throwable; the implicit super() call gives it code -1 and a generic message.
 */
package com.elrinix.biubiu.framework.arch.failure;

/**
 * 由异常产生的错误
 */
public final class ThrowableFailure extends Failure {
    private Throwable cause;

    public ThrowableFailure(Throwable cause) {
        this.cause = cause;
    }

}
