package com.uc.base.router.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 路由线程池。
 */
public final class ThreadPools {

	private ThreadPools() {}

	// Each request with interceptors holds one thread while it waits on its latch, so the pool
	// grows up to the CPU count and queues the rest.
	public static ThreadPoolExecutor createExecutor() {
		int size = Math.max(2, Runtime.getRuntime().availableProcessors());
		ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 30L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					private final AtomicInteger count = new AtomicInteger(1);

					@Override
					public Thread newThread(Runnable runnable) {
						return new Thread(runnable, "UCRouter-" + count.getAndIncrement());
					}
				});
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
}
