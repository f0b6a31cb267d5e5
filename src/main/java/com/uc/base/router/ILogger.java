package com.uc.base.router;

/**
 * 路由日志输出接口。
 */
public interface ILogger {

	void debug(String tag, String message);

	void info(String tag, String message);
}
