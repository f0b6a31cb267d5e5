package com.uc.lux.wa;

import com.uc.base.wa.app.WaApp;

/**
 * What the WA backend needs from the app.
 */
public interface ILuxWAConfig {
	/*
	 * Meaning: 断言失败时回调
	 */
	void assertFail(String assertInfo);

	/*
	 * Meaning: 记录缺少 lt 时使用的 lt
	 */
	String getLt();

	/*
	 * Meaning: 有上传服务时，本进程不再上传
	 */
	boolean isAutoDisableUploadByService();

	WaApp getWaApplicationImpl();
}
