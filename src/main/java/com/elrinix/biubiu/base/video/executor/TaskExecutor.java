/*
 * Static facade that passes each Runnable to the shared pool, fetched once from ExecutorHolder at
 * class initialization.
 */
package com.elrinix.biubiu.base.video.executor;

import java.util.concurrent.ExecutorService;

/**
 * 线程池调度器
 */
public final class TaskExecutor {

    private static final ExecutorService EXECUTOR =
            ExecutorHolder.getExecutor();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

}
