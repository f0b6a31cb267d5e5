/*
 * Handles the result of one retried play report. Success forgets the id and deletes the saved row
 * in the background; failure parks the entry in the drain's localPlays.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.sigma.base.db.DbTask;

final class PlayDrainResponseCallback implements IBizResponseCallback {

    final PlayDrainTask drain;

    final String itemId;

    final InteractPlayEntity entity;

    PlayDrainResponseCallback(final PlayDrainTask drain, final String itemId,
                              final InteractPlayEntity entity) {
        this.drain = drain;
        this.itemId = itemId;
        this.entity = entity;
    }

    @Override
    public final void onSuccess(Object data) {
        // onSuccess之后就要删除数据库里的记录
        drain.outer.removeItemId(itemId);
        DbTask.create(new DeleteLocalPlayAction(this)).start();
    }

    /**
     * Failed entries are not put straight back into pendingPlays, because the running drain loop
     * would then poll and resend them at once.
     */
    @Override
    public final void onFail(int code, String reason) {
        // 失败的数据暂存，等队列取空后再放回
        drain.localPlays.offer(entity);
    }
}
