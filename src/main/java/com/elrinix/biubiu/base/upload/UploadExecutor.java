/*
 * Shares one bounded thread pool between whole upload tasks and their part uploads.
 */
package com.elrinix.biubiu.base.upload;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class UploadExecutor {
    private static ExecutorService executor;

    static {
        // Five core threads come first, then five queued tasks, then up to five extra threads;
        // twelve long-running submits give five on core threads, five queued and two on extra
        // threads. Past that the handler starts an unpooled thread, so no task is dropped.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
                5,
                10,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(5),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        new Thread(r).start();
                    }
                });
        // Lets even core threads exit after 30 idle seconds.
        threadPool.allowCoreThreadTimeOut(true);
        executor = threadPool;
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    public static void execute(Runnable command) {
        executor.execute(command);
    }
}
