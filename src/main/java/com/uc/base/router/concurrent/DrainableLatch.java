/*
 * Extends CountDownLatch with drain, which counts down to zero so every waiting thread is released
 * at once.
 */
package com.uc.base.router.concurrent;

import java.util.concurrent.CountDownLatch;

/**
 * 可以一次性“排掉”全部计数的闭锁。
 */
public final class DrainableLatch extends CountDownLatch {

	public DrainableLatch(int count) {
		super(count);
	}

	// 将计数减到零，释放所有等待的线程
	public final void drain() {
		while (getCount() > 0) {
			countDown();
		}
	}
}
