/*
 * Hands stack-trace formatting to a global logger that can be set from anywhere.
 * getStackTraceString returns null whenever no logger is set.
 */
package com.uc.common.util.log;

public final class LogUtil {
    public static ILogger logger;

    public LogUtil() {
        super();
    }

    public static String getStackTraceString(Throwable tr) {
        ILogger current = LogUtil.logger;
        return current == null ? null : current.getStackTraceString(tr);
    }
}
