package com.uc.processdaemon.daemon.strategy;

import android.content.Context;

/**
 * 守护策略接口
 * <p/>
 */
public interface IDaemonStrategy {

	/**
	 * 启动守护
	 * @param context 上下文
	 */
	public void startDaemon(Context context);

	/**
	 * 停止守护
	 * @param context 上下文
	 */
	public void stopDaemon(Context context);

	/**
	 * 是否生效
	 * @param context 上下文
	 */
	public boolean isDaemonEnable(Context context);

}
