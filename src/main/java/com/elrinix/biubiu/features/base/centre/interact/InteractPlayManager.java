/*
 * Process-wide holder of failed play reports: their ids, an in-memory queue of their records, and
 * the DAO that keeps them on disk. The load action fills both and sets loaded. Response callbacks
 * add entries and start drainTask, and draining, guarded by the drainTask monitor, stops a second
 * start while one run is active.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.other.AssertUtil;

import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 播放计数的管理Manager类
 */
public final class InteractPlayManager {

    private static final InteractPlayManager instance = new InteractPlayManager();

    /**
     * 记录未上报成功的视频id
     */
    Set<String> itemIds = new ConcurrentSkipListSet<>();

    /**
     * 未上报成功的播放数据
     */
    Queue<InteractPlayEntity> pendingPlays = new ConcurrentLinkedQueue<>();

    /**
     * 线程池拉取pendingPlays数据的flag
     */
    volatile boolean draining;

    Runnable drainTask = new PlayDrainTask(this);

    /**
     * 数据库查询是否完成的flag
     */
    volatile boolean loaded;

    /**
     * DB Operator
     */
    InteractPlayDao dao;

    private InteractPlayManager() {
        // 获取数据库实例
        dao = DataBaseProvider.getPersonalDataBase().getDao(InteractPlayDao.class);
    }

    /**
     * Waits on this object's monitor for up to 3000 ms for the load action's notifyAll; rechecking
     * loaded under the lock avoids waiting after loading has already ended. After a timeout or
     * interrupt it still goes on. The sorted set joins ids {b, a} as "a,b", and an empty set gives
     * null.
     */
    public final String joinItemIds() {
        AssertUtil.assertNotOnMainThread();
        if (!loaded) {
            synchronized (this) {
                if (!loaded) {
                    try {
                        // 等在这里，等待DB查询完成，最多不超过3s
                        wait(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (CollectionUtil.isCollectionEmpty(itemIds)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = itemIds.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next()).append(",");
        }
        // Drops the trailing comma left after the last id.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public static InteractPlayManager getInstance() {
        return instance;
    }

    public final void removeItemId(String itemId) {
        itemIds.remove(itemId);
    }

}
