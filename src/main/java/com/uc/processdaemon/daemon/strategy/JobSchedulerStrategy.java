package com.uc.processdaemon.daemon.strategy;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.uc.processdaemon.daemon.jobscheduler.JobDaemonService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class JobSchedulerStrategy implements IDaemonStrategy {
	private static JobSchedulerStrategy instance;

	public static JobSchedulerStrategy getInstance() {
		if (instance == null) {
			instance = new JobSchedulerStrategy();
		}
		return instance;
	}

	private JobSchedulerStrategy() {
		// do nothing
	}

	/**
	 * 启动 jobs 服务
	 */
	@Override
	public final void startDaemon(Context context) {
		boolean enabled = isDaemonEnable(context);
		if (!enabled) {
			return;
		}

		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("6DE0D1F22C3E79FE2BC59D0C73440091", Context.MODE_PRIVATE);
		int intervalMins = sp.getInt("4295afb53fbde6e5", 60);
		// 间隔为 0 分钟，表示不启用 jobs 拉取
		if (intervalMins <= 0) {
			jobScheduler.cancel(20161210);
			return;
		}

		Intent intent = new Intent(context, JobDaemonService.class);
		ComponentName serviceName = context.startService(intent);
		if (serviceName != null) {
			JobInfo.Builder building = new JobInfo.Builder(20161210, serviceName);
			long intervalMillis = intervalMins * 60000L;
			building.setPeriodic(intervalMillis);
			building.setPersisted(true);
			jobScheduler.schedule(building.build());
		}
	}

	/**
	 * 停掉 jobs 服务
	 */
	@Override
	public final void stopDaemon(Context context) {
		boolean enabled = isDaemonEnable(context);
		if (!enabled) {
			return;
		}

		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		jobScheduler.cancel(20161210);
	}

	/**
	 * 当前策略是否生效
	 */
	@Override
	public final boolean isDaemonEnable(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
