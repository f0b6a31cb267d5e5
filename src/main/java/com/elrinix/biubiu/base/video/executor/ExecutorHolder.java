/*
 * Lazily builds one process-wide ThreadPoolExecutor and gives the same instance to every caller.
 * The synchronized getter makes the null check and the creation atomic, so concurrent first calls
 * cannot build two pools. Threads come from NamedThreadFactory, which gives each one a numbered
 * name and forces non-daemon, normal-priority settings.
 */
package com.elrinix.biubiu.base.video.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class ExecutorHolder {

    private static ExecutorService executor;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors the core size is 5 and the maximum is 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Unbounded queue used by the single pool; submitted tasks wait here while all core threads
     * are busy.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE =
            new LinkedBlockingQueue<>();

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // Threads above the core size end after one idle second; DiscardOldestPolicy drops the
            // oldest queued task to admit a new one when the pool rejects it.
            executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                    1, TimeUnit.SECONDS, WORK_QUEUE,
                    new NamedThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return executor;
    }

    // 优化ThreadFactory的内部类，使生成的Thread有一定的规则
    static final class NamedThreadFactory implements ThreadFactory {

        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private static final AtomicInteger THREAD_TOTAL = new AtomicInteger(1);

        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "pool-"
                    + POOL_NUMBER.getAndIncrement()
                    + "-thread-";
        }

        @Override
        public final Thread newThread(final Runnable runnable) {
            // Names look like pool-1-thread-3-threadTotal-3: the first counter is per factory and
            // the second spans all factories; stack size 0 requests no particular size.
            Thread thread = new Thread(group, runnable,
                    // 线程命名格式
                    namePrefix + threadNumber.getAndIncrement()
                            + "-threadTotal-" + THREAD_TOTAL.getAndIncrement(),
                    0);
            // New threads inherit daemon status and priority from the thread that creates them, so
            // both are reset here.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }

}
