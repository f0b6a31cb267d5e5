package com.uc.lux.api;

/**
 * Sees each record before it is committed. Returning null drops the record.
 */
public interface Interceptor {
	ILuxBuilder intercept(ILuxBuilder builder);
}
