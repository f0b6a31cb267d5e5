/*
 * Declares registration of interceptors and log implementations, teardown, and event dispatch.
 */
package com.uc.lux.api;

public interface ILuxSDK {
	void addInterceptor(Interceptor interceptor);

	void addLuxImpl(ILux lux);

	void destory();

	void onEvent(String sceneType, int eventId);
	
	void onEvent(int eventId);
}
