/*
 * Wraps an AsyAction as a task that always reports itself asynchronous and always uses one shared
 * scheduler named "db", so database work runs on its own scheduler.
 */
package com.elrinix.sigma.base.db;

import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyScheduler;
import com.elrinix.sigma.base.asytool.AsyTask;

/**
 *  使用专门的Scheduler, 用来做数据库相关的异步任务
 */
public final class DbTask<T> extends AsyTask<T>{
    protected DbTask(AsyAction<T> action){
        super(action);
    }

    /**
     * Returns an unstarted task: start() runs it on the db scheduler.
     */
    public static <T> DbTask<T> create(AsyAction<T> action) {
        // A null action is rejected at creation with NullPointerException.
        if (action == null) {
            throw new NullPointerException("action is null");
        }
        return new DbTask<T>(action);
    }

    @Override
    public final boolean isAsync() {
        return true;
    }

    @Override
    public final AsyScheduler getScheduler() {
        return DbScheduler.SchedulerHolder.scheduler;
    }

    /**
     * 用于处理数据库任务的scheduler
     */
    public static final class DbScheduler extends AsyScheduler {

        private DbScheduler() {
            super("db");
        }

        /**
         * 延迟创建单例的holder
         */
        private static final class SchedulerHolder {
            private static final DbScheduler scheduler;

            static {
                scheduler = new DbScheduler();
            }
        }
    }
}
