package com.uc.processdaemon.daemon.strategy;

import android.content.Context;

/**
 * 守护标识管理
 * <p/>
 */
public final class FlagDaemonStrategy implements IDaemonStrategy {
	private static FlagDaemonStrategy instance;

	/**
	 * 是否启用的标识
	 */
	private boolean enabled = true;

	private FlagDaemonStrategy() {
	}

	/**
	 * 产生唯一实例，全局一个
	 */
	public static synchronized FlagDaemonStrategy getInstance() {
		if (instance == null) {
			instance = new FlagDaemonStrategy();
		}
		return instance;
	}

	/**
	 * 开启守护标识管理
	 */
	@Override
	public final void startDaemon(Context context) {
		enabled = true;
	}

	/**
	 * 关闭守护标识管理
	 */
	@Override
	public final void stopDaemon(Context context) {
		enabled = false;
	}

	/**
	 * 是否启用
	 */
	@Override
	public final boolean isDaemonEnable(Context context) {
		return enabled;
	}
}
