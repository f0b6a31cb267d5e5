package com.uc.processdaemon;

/**
 * 拉活参数
 * <p/>
 */
public final class DaemonPullParams {
	/**
	 * 拉活来源：1 双进程，2 jobs，3 alarm，4 friend
	 */
	public int type;

	/**
	 * 拉活事件名
	 */
	public String event;
}
