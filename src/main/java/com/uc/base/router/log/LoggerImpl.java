package com.uc.base.router.log;

import android.util.Log;

import com.uc.base.router.ILogger;

/**
 * 默认日志实现，输出到 logcat。
 */
public final class LoggerImpl implements ILogger {

	@Override
	public final void debug(String tag, String message) {
		Log.d(tag, message);
	}

	@Override
	public final void info(String tag, String message) {
		Log.i(tag, message);
	}
}
