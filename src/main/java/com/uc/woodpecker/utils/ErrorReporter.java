/*
 * Prints each throwable's stack trace. For an OutOfMemoryError it also calls
 * ContextManager.getAppContext, which throws an AssertionError if no context was ever initialised.
 */
package com.uc.woodpecker.utils;

// 错误收集器
public final class ErrorReporter {
    public static final void reportThrowable(Throwable e) {
        e.printStackTrace();
        handleOutOfMemory(e);
    }

    public static void handleOutOfMemory(Throwable throwable) {
        if (throwable instanceof OutOfMemoryError) {
            ContextManager.getAppContext();
        }
    }
}
