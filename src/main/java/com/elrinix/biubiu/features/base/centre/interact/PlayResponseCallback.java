/*
 * Handles the result of a direct play report. Success returns the entity to the caller, drops its
 * id from the unreported set, and starts the drain task if saved plays are waiting. Failure saves
 * the play both in memory and on disk for a later drain.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import com.elrinix.biubiu.features.base.centre.base.IRemoteCentre;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.sigma.base.db.DbTask;

final class PlayResponseCallback implements IBizResponseCallback {

    final InteractRemoteCentre outer;

    final IRemoteCentre.ActionCallback callback;

    final InteractDataEntity entity;

    // 以下是存到DB中所需字段
    final String itemId;

    final long itemTime;

    final String authorId;

    final String recoId;

    final String sourceType;

    final int playCount;

    PlayResponseCallback(final InteractRemoteCentre outer,
                         final IRemoteCentre.ActionCallback callback,
                         final InteractDataEntity entity,
                         final String itemId, final long itemTime, final String authorId,
                         final String recoId, final String sourceType, final int playCount) {
        this.outer = outer;
        this.callback = callback;
        this.entity = entity;
        this.itemId = itemId;
        this.itemTime = itemTime;
        this.authorId = authorId;
        this.recoId = recoId;
        this.sourceType = sourceType;
        this.playCount = playCount;
    }

    @Override
    public final void onSuccess(Object data) {
        callback.onSuccess(entity);
        InteractPlayManager.getInstance().removeItemId(entity.getId());
        InteractPlayManager manager = InteractPlayManager.getInstance();
        // 有待上报的数据且上报任务未在运行时，启动上报任务
        synchronized (manager.drainTask) {
            // Checking and setting draining under the drainTask monitor lets only one drain run
            // start; the drain clears the flag under the same lock when its queue empties.
            if (!manager.pendingPlays.isEmpty() && !manager.draining) {
                ThreadUtil.execute(manager.drainTask);
                manager.draining = true;
            }
        }
    }

    @Override
    public final void onFail(int code, String reason) {
        // The id stays in the unreported set, since only a success removes it.
        callback.onFailed(code, reason);
        // 失败了存到Queue里
        InteractPlayManager playManager = InteractPlayManager.getInstance();
        InteractPlayEntity dbEntity = new InteractPlayEntity(itemId, itemTime, authorId,
                recoId, sourceType, playCount);
        playManager.pendingPlays.offer(dbEntity);
        // 存到数据库里
        DbTask.create(new InsertPlayAction(playManager, dbEntity)).start();
    }

}
