/*
 * Decides whether an upload task that failed should be tried again, and how many tries it gets.
 * Server error codes choose a fixed limit. Other errors take a limit from the exception's cause
 * and whether the network is available. Attempts per taskId are counted in the map shared through
 * IRetryStrategy, and before each allowed retry the calling thread sleeps for RETRY_INTERVAL.
 */
package com.lanreza.rainbow.strategy;

import android.os.SystemClock;

import com.lanreza.rainbow.RainbowManager;
import com.lanreza.rainbow.core.UploadException;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class DefaultRetryStrategy implements IRetryStrategy{
	@Override
	public  final boolean shouldRetry(String taskId, UploadException e) {
		// Null input never retries and never touches the counts.
		if(taskId == null || e == null) return false;
		
		int currentRetryCount = 0;
 
        int retryTimes;
		if(e.errorCode >=500 && e.errorCode <600){// 服务器错误不重试
			return false;
		}else if(
				(e.errorCode >=300 && e.errorCode <500)
				|| e.errorCode == 999
				){
			// Code 999 falls in here with a 1000-try limit; any other 3xx or 4xx code not listed
			// uses DEFUALT_RETRY_TIMES.
			switch (e.errorCode) {
				case 300:
				case 301:
				case 302:
				case 403:
					retryTimes = 100;
					break;
				case 400:
				case 401:
				case 402:
				case 415:
				case 416:
					retryTimes = 5;
					break;
				case 404:
				case 405:
				case 406:
					retryTimes = 1;
					break;
				case 407:
				case 408:
				case 409:
				case 410:
				case 411:
				case 412:
				case 413:
				case 414:
				case 417:
				case 418:
				case 419:
				case 420:
				case 421:
				case 422:
				case 423:
					retryTimes = 10;
					break;
				case 999:
					retryTimes = 1000;
					break;
				default:
					retryTimes = DEFUALT_RETRY_TIMES;
					break;
			}
		}else{
			// 其它异常, 需要视网络变化来决定是否需要重试
			retryTimes = computeRetryTimesByException(e, DEFUALT_RETRY_TIMES);
		}
		//视服务器端返回错误码定义, 决定是否需要重试与重试次数
		boolean retry;
        // Example: code 404 sets a limit of 1; the first call sees count 0 < 1, stores 1 and
        // retries; the next call sees 1 < 1 and returns false.
        synchronized (mRetryCounts) {
            if (mRetryCounts.containsKey(taskId)) {
                currentRetryCount = mRetryCounts.get(taskId);
            }
            retry = currentRetryCount < retryTimes;
            if (retry) mRetryCounts.put(taskId, ++currentRetryCount);
        }
        if (retry){
        	// Blocks the caller for RETRY_INTERVAL milliseconds, so this must not run on the main
        	// thread.
        	SystemClock.sleep(RETRY_INTERVAL);
        }
        return retry;
	}


	@Override
	public  final int computeRetryTimesByException(final UploadException e,
			final int defaultRetryTimes) {
		if(e != null){
			RainbowManager manager = RainbowManager.getInstance();
			// Creates the manager's default network strategy on first use when none was set.
			if(manager.networkStrategy == null){
				manager.networkStrategy = new RainbowManager.DefaultNetworkStrategy(manager);
			}
			boolean available = manager.networkStrategy.isAvailable();
			Throwable cause = e.getCause();
			//由网络变化导致的异常
			if((cause instanceof  UnknownHostException)
			|| (cause instanceof SocketTimeoutException)
			|| (cause instanceof ConnectException)
			|| (cause instanceof SocketException)
					){
				// Connection-level causes retry up to 1000 times when the network is available,
				// and not at all when it is not.
				return available ? 1000 : 0; //网络可用时重试1000次, 否则不重试
			}
			if((cause instanceof  FileNotFoundException)
			&& cause.toString().contains("No such file or directory")){
				return 0;//如果文件已被删除,则不用重试
			}
		}
		return defaultRetryTimes;
	}

}
