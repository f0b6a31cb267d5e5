/*
 * Loads saved unreported plays into InteractPlayManager, where they can be retried and listed by
 * joinItemIds.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import com.elrinix.sigma.base.asytool.AsyAction;

import java.util.List;

public final class LoadFromDbAction implements AsyAction {

    final InteractPlayManager manager;

    public LoadFromDbAction(InteractPlayManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object run() {
        return loadFromDb();
    }

    /**
     * 从数据库加载未上报成功的播放数据
     */
    private Void loadFromDb() {
        // queryAll returns at most the 64 newest rows, so older saved plays are not queued here.
        List<InteractPlayEntity> dbList = manager.dao.queryAll();
        for (InteractPlayEntity entity : dbList) {
            manager.itemIds.add(entity.getItemId());
            manager.pendingPlays.offer(entity);
        }
        // 标记为loaded，唤醒等待加载完成的线程
        synchronized (manager) {
            // This is the same monitor joinItemIds waits on, so setting loaded here cannot slip
            // between its check and its wait.
            manager.loaded = true;
            manager.notifyAll();
        }
        return null;
    }
}
