package com.uc.processdaemon.daemon.strategy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.uc.processdaemon.DaemonReceiver;

/**
 * alarm 定时拉活，全局唯一实例
 * <p/>
 */
public final class AlarmDaemonStrategy implements IDaemonStrategy {
	private static AlarmDaemonStrategy instance;

	/**
	 * 是否启用 alarm 定时拉活
	 */
	private boolean enabled = true;

	/**
	 * 产生唯一实例，全局一个
	 */
	public static synchronized AlarmDaemonStrategy getInstance() {
		if (instance == null) {
			instance = new AlarmDaemonStrategy();
		}
		return instance;
	}

	private AlarmDaemonStrategy() {
	}

	/**
	 * 启动进程拉活，打开本地拉活信号标记
	 */
	@Override
	public final void startDaemon(Context context) {
		enabled = true;

		Intent intent = new Intent("process.daemon.receiver.alarm");
		intent.setClass(context, DaemonReceiver.class);
		try {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1216512, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			long triggerAtTime = SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR;

			am.cancel(pendingIntent);
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, AlarmManager.INTERVAL_HOUR, pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止进程拉活，关闭本地拉活信号标记
	 */
	@Override
	public final void stopDaemon(Context context) {
		if (!enabled) {
			return;
		}

		Intent intent = new Intent("process.daemon.receiver.alarm");
		intent.setClass(context, DaemonReceiver.class);
		try {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1216512, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);
			enabled = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当前策略是否生效
	 */
	@Override
	public final boolean isDaemonEnable(Context context) {
		return enabled;
	}
}
