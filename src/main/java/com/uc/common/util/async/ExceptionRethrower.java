/*
 * Posted to the main handler to rethrow a caught exception there as a RuntimeException. Its
 * message is null when LogUtil has no logger.
 */
package com.uc.common.util.async;

import com.uc.common.util.log.LogUtil;

final class ExceptionRethrower implements Runnable {
    final Exception exception;

    ExceptionRethrower(Exception exception) {
        super();
        this.exception = exception;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        throw new RuntimeException(LogUtil.getStackTraceString(this.exception), this.exception);
    }
}
