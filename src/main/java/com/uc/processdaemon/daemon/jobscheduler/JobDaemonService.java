package com.uc.processdaemon.daemon.jobscheduler;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.uc.processdaemon.DaemonHelper;
import com.uc.processdaemon.DaemonPullParams;

/**
 * JobScheduled 拉活服务
 * <p/>
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobDaemonService extends JobService {
	@Override
	public void onCreate() {
		super.onCreate();
		// 有此服务启动则进行一次拉活处理，实际上此时进程是肯定在运行的
		DaemonPullParams params = new DaemonPullParams();
		params.type = 2;
		params.event = "job_service_start";
		DaemonHelper.pullProcess(getApplicationContext(), params);
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		DaemonPullParams daemonPullParams = new DaemonPullParams();
		daemonPullParams.type = 2;
		daemonPullParams.event = "job_scheduler";
		DaemonHelper.pullProcess(getApplicationContext(), daemonPullParams);
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}
}
