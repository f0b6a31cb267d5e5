package com.uc.lux.api;

/**
 * Result of one request sent by a backend. The object is the tag the request was sent with.
 */
public interface LuxResponseListener {
	void onSuccess(Object obj);

	void onError(String errCode, Object obj);
}
