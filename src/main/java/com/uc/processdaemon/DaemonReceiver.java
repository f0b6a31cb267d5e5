package com.uc.processdaemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uc.processdaemon.daemon.strategy.AlarmDaemonStrategy;

/**
 * alarm 定时拉活广播
 * <p/>
 */
public class DaemonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !"process.daemon.receiver.alarm".equals(intent.getAction())) {
			return;
		}
		if (!AlarmDaemonStrategy.getInstance().isDaemonEnable(context)) {
			return;
		}
		DaemonPullParams params = new DaemonPullParams();
		params.type = 3;
		params.event = "alarm";
		DaemonHelper.pullProcess(context.getApplicationContext(), params);
	}
}
