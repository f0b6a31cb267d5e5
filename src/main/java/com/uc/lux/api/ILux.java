package com.uc.lux.api;

/**
 * One log backend. It is registered under its getType() value and receives built records through
 * commit.
 */
public interface ILux {
	/*
	 * Meaning: 提交记录请求
	 */
	void commit(ILuxBuilder builder);
	/*
	 * Meaning: 获取提交类型
	 */
	String getType();
	/*
	 * Meaning: 销毁
	 */
	void destroy();
	
	/*
	 * Meaning: 事件回调
	 */
	public void onEvent(int eventId);
}
