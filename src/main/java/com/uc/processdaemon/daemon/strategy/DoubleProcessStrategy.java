package com.uc.processdaemon.daemon.strategy;

import android.content.Context;
import android.content.Intent;

import com.uc.processdaemon.daemon.doubleprocess.DPDaemonManager;
import com.uc.processdaemon.daemon.doubleprocess.DPGuardService;

/**
 * 双进程策略
 * <p/>
 */
public final class DoubleProcessStrategy implements IDaemonStrategy {
	private static DoubleProcessStrategy instance;

	/**
	 * 产生唯一实例，全局一个
	 */
	public static synchronized DoubleProcessStrategy getInstance() {
		if (instance == null) {
			instance = new DoubleProcessStrategy();
		}
		return instance;
	}

	private DoubleProcessStrategy() {
	}

	/**
	 * 启动双进程方案
	 * @param context context
	 */
	@Override
	public final void startDaemon(Context context) {
		// 检查是否打开了双进程守护
		boolean enabled = isDaemonEnable(context);
		if (enabled) {
			Intent intent = new Intent();
			intent.setClass(context, DPGuardService.class);
			context.startService(intent);
		}
	}

	/**
	 * 关闭双进程方案
	 * @param context context
	 */
	@Override
	public final void stopDaemon(Context context) {
		DPDaemonManager.setGuardEnabled(context, false);
	}

	/**
	 * 当前策略是否生效
	 * @param context context
	 */
	@Override
	public final boolean isDaemonEnable(Context context) {
		return DPDaemonManager.isGuardEnabled(context);
	}
}
