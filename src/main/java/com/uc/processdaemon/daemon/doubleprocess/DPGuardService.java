package com.uc.processdaemon.daemon.doubleprocess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.uc.processdaemon.DaemonHelper;
import com.uc.processdaemon.DaemonPullParams;

/**
 * 双进程守护服务：开关打开时常驻，每次被（重新）启动都拉一次主进程
 * <p/>
 */
public class DPGuardService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!DPDaemonManager.isGuardEnabled(this)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		DaemonPullParams params = new DaemonPullParams();
		params.type = 1;
		params.event = "double_process";
		DaemonHelper.pullProcess(getApplicationContext(), params);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
