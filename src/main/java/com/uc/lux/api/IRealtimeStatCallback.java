package com.uc.lux.api;

/**
 * Told the result code of a record that was sent at once instead of being cached.
 */
public interface IRealtimeStatCallback {
	void onRealtimeStatFinished(int resultCode);
}
