package com.uc.processdaemon.daemon.doubleprocess;

import android.content.Context;

/**
 * 双进程守护开关，持久化保存
 * <p/>
 */
public final class DPDaemonManager {
	private static final String PREFS_NAME = "dp_daemon";
	private static final String KEY_GUARD_ENABLED = "guard_enabled";

	private DPDaemonManager() {
	}

	/**
	 * 是否打开了双进程守护，默认打开
	 */
	public static boolean isGuardEnabled(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_GUARD_ENABLED, true);
	}

	public static void setGuardEnabled(Context context, boolean enabled) {
		context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_GUARD_ENABLED, enabled).apply();
	}
}
