/*
 * Holds one process-wide queue of recent card IDs, created with a limit of 100. PendingLoadTask
 * checks it to drop those cards from preloaded results.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import com.elrinix.biubiu.base.util.LimitedQueue;

/**
 * 最近卡片ID的有限队列；预加载卡片数据时，出现在其中的卡片会被排除
 */
public final class RecentCardIds {
    public LimitedQueue<String> recentIds = new LimitedQueue<>(100);

    private RecentCardIds() {
    }

    public static final class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, so class loading creates
         * the instance lazily and only once.
         */
        private static final RecentCardIds instance = new RecentCardIds();

        public static RecentCardIds getInstance() {
            return InstanceHolder.instance;
        }
    }

}
