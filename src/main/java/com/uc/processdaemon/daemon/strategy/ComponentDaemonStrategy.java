package com.uc.processdaemon.daemon.strategy;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.uc.processdaemon.daemon.friend.FriendDaemonService;

/**
 * 组件 disable 方式
 * <p/>
 */
public final class ComponentDaemonStrategy implements IDaemonStrategy {
	private static ComponentDaemonStrategy instance;

	public static synchronized ComponentDaemonStrategy getInstance() {
		if (instance == null) {
			instance = new ComponentDaemonStrategy();
		}
		return instance;
	}

	private ComponentDaemonStrategy() {
	}

	/**
	 * 启动拉活
	 */
	@Override
	public final void startDaemon(Context context) {
		PackageManager pm = context.getPackageManager();
		ComponentName componentName = new ComponentName(context, FriendDaemonService.class);
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * 停止拉活
	 */
	@Override
	public final void stopDaemon(Context context) {
		PackageManager pm = context.getPackageManager();
		ComponentName componentName = new ComponentName(context, FriendDaemonService.class);
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * 当前策略是否生效
	 */
	@Override
	public final boolean isDaemonEnable(Context context) {
		PackageManager pm = context.getPackageManager();
		ComponentName componentName = new ComponentName(context, FriendDaemonService.class);
		return pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}
}
