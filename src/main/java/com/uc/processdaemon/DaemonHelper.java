package com.uc.processdaemon;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.uc.processdaemon.daemon.strategy.AlarmDaemonStrategy;
import com.uc.processdaemon.daemon.strategy.ComponentDaemonStrategy;
import com.uc.processdaemon.daemon.strategy.DoubleProcessStrategy;
import com.uc.processdaemon.daemon.strategy.FlagDaemonStrategy;
import com.uc.processdaemon.daemon.strategy.JobSchedulerStrategy;

/**
 * 拉活入口：启动各守护策略，并在收到拉活信号时拉起当前进程
 * <p/>
 */
public final class DaemonHelper {

	private DaemonHelper() {
	}

	/**
	 * 拉起当前进程：启动本包内响应 com.uc.processdaemon.PULL 的常驻服务
	 */
	public static void pullProcess(Context context, DaemonPullParams params) {
		if (context == null || !FlagDaemonStrategy.getInstance().isDaemonEnable(context)) {
			return;
		}
		try {
			Intent intent = new Intent("com.uc.processdaemon.PULL");
			intent.setPackage(context.getPackageName());
			if (params != null) {
				intent.putExtra("type", params.type);
				intent.putExtra("event", params.event);
			}
			context.startService(intent);
		} catch (Throwable t) {
			// 后台启动受限时忽略
		}
	}

	/**
	 * 双进程守护
	 */
	public static void startBackupDaemon(Context context) {
		DoubleProcessStrategy.getInstance().startDaemon(context);
	}

	/**
	 * 打开守护标识
	 */
	public static void startDaemonsAsync(Context context) {
		FlagDaemonStrategy.getInstance().startDaemon(context);
	}

	/**
	 * 系统组件（Friend 服务）拉活
	 */
	public static void startSystemDaemon(Context context) {
		ComponentDaemonStrategy.getInstance().startDaemon(context);
	}

	/**
	 * alarm 定时拉活
	 */
	public static void startAlarmDaemon(Context context) {
		AlarmDaemonStrategy.getInstance().startDaemon(context);
	}

	/**
	 * JobScheduler 拉活，5.0 以上
	 */
	public static void startJobDaemon(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			JobSchedulerStrategy.getInstance().startDaemon(context);
		}
	}
}
