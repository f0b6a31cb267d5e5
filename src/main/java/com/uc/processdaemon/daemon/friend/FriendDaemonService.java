package com.uc.processdaemon.daemon.friend;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import com.uc.common.util.async.ThreadManager;
import com.elrinix.common.util.os.PackageUtil;
import com.uc.processdaemon.DaemonHelper;
import com.uc.processdaemon.DaemonPullParams;
import com.uc.processdaemon.daemon.strategy.ComponentDaemonStrategy;
import com.uc.processdaemon.daemon.strategy.IDaemonStrategy;

/**
 * Friend apps 通过此服务拉起当前进程
 * 
 */
public class FriendDaemonService extends IntentService {

	public FriendDaemonService() {
		super("FriendDaemonService");
		// do nothing
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = this;

		// 检查是否打开了 Friend 拉活
		IDaemonStrategy strategy = ComponentDaemonStrategy.getInstance();
		if (!strategy.isDaemonEnable(context)) {
			return;
		}

		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		if ("com.uc.browser.intent.FRIEND".equals(action)) {
			// 处理 Friend app action
			String event = intent.getStringExtra("source");
			DaemonPullParams params = new DaemonPullParams();
			params.type = 4;
			params.event = event;
			DaemonHelper.pullProcess(getApplicationContext(), params);
			return;
		}

		if ("com.uc.action.push.bus.command".equals(action)) {
			// 处理注册 Action
			String json = intent.getStringExtra("uc_settings");
			FriendConfig config = FriendConfig.getInstance();
			Context applicationContext = getApplicationContext();
			config.savedJson = json;
			applicationContext.getSharedPreferences("ac39ffb166fcc6f9", Context.MODE_PRIVATE).edit()
					.putString("1cc84ceca7558764", json).commit();
			return;
		}

		if ("com.uc.action.pull.friend".equals(action)) {
			// 定时拉取
			final long now = System.currentTimeMillis();
			long lastPullTime = FriendConfig.getLastPullTime(getApplicationContext());
			int duration = (int) ((now - lastPullTime) / 1000 / 3600);// h
			if (duration > 1) {
				final FriendConfig config = FriendConfig.getInstance();
				final Context applicationContext = getApplicationContext();
				ThreadManager.post(new ThreadManager.AbstractTask() {

					@Override
					public final void run() {
						ArrayList<FriendConfig.FriendTarget> list = config.loadTargets(applicationContext);
						for (final FriendConfig.FriendTarget target : list) {
							PackageUtil.getInstance();
							boolean available = PackageUtil.findPackageInfo(target.pkgName) != null;
							if (!available) {
								continue;
							}

							final Intent targetIntent = new Intent(target.action);
							targetIntent.setClassName(target.pkgName, target.className);
							targetIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
							if (target.extras != null) {
								targetIntent.putExtras(target.extras);
							}

							if (applicationContext == null) {
								break;
							}

							targetIntent.putExtra("source", applicationContext.getPackageName());

							ThreadManager.postDelayed(new Runnable() {

								@Override
								public void run() {
									try {
										if ("service".equals(target.type)) {
											applicationContext.startService(targetIntent);
										} else if ("receiver".equals(target.type)) {
											applicationContext.sendBroadcast(targetIntent);
										} else if ("activity".equals(target.type)) {
											applicationContext.startActivity(targetIntent);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, target.delayMillis);
						}
					}
				});
				FriendConfig.saveLastPullTime(getApplicationContext(), now);
			}
		}
	}//onHandleIntent
}
