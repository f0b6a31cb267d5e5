package com.uc.common.util.log;

/**
 * Logger installed in LogUtil.logger by the host app.
 */
public interface ILogger {
    /**
     * level follows android.util.Log: 2 VERBOSE ... 5 WARN, 6 ERROR.
     */
    void log(int level, String tag, String message);

    String getStackTraceString(Throwable tr);
}
