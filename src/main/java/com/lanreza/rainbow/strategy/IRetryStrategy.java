/*
 * Contract for upload retry decisions, plus constants shared by every implementation.
 */
package com.lanreza.rainbow.strategy;

import com.lanreza.rainbow.core.UploadException;

import java.util.HashMap;
import java.util.Map;

public interface IRetryStrategy{
	/**
	 * As an interface field this map is static, so every strategy instance shares one count per
	 * taskId.
	 */
	Map<String, Integer> mRetryCounts = new HashMap<String,Integer>(); 

	/**
	 * Milliseconds, as passed to SystemClock.sleep.
	 */
	public long  RETRY_INTERVAL = 2000;
 
    public int DEFUALT_RETRY_TIMES = 30;
 
    public boolean shouldRetry(String taskId, UploadException e);
 
    public int computeRetryTimesByException(UploadException e, int defaultRetryTimes);
}
