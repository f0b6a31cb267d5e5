/*
 * Holds a DefaultRetryStrategy and passes both calls to it unchanged, giving the same retry
 * decisions, sleeps and shared per-task counts as the default.
 */
package com.lanreza.rainbow.strategy;

import com.lanreza.rainbow.core.UploadException;

public final class ForwardingRetryStrategy implements IRetryStrategy{
	private IRetryStrategy delegate;

	public ForwardingRetryStrategy() {
		delegate = new DefaultRetryStrategy();
	}

	@Override
	public  final boolean shouldRetry(String taskId, UploadException e) {
		return delegate.shouldRetry(taskId, e);
	}
	@Override
	public  final int computeRetryTimesByException(final UploadException e,
			final int defaultRetryTimes) {
		return delegate.computeRetryTimesByException(e, defaultRetryTimes);
	}

}
