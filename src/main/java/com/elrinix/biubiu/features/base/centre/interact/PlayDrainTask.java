/*
 * Drains the manager's pending play queue on a worker thread, sending one report per entry until
 * the queue is empty.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import com.elrinix.biubiu.features.base.centre.interact.request.InteractReportPlayRequest;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

final class PlayDrainTask implements Runnable {

    final InteractPlayManager outer;

    Queue<InteractPlayEntity> localPlays;

    PlayDrainTask(InteractPlayManager manager) {
        outer = manager;
        localPlays = new ConcurrentLinkedQueue<>();
    }

    @Override
    public final void run() {
        InteractPlayEntity entity;
        // 依次上报队列中的播放数据，上报失败的数据在队列取空后放回队列
        while (true) {
            // Polling and the empty-queue exit share the drainTask monitor with
            // PlayResponseCallback, so clearing draining cannot interleave with that callback's
            // check-then-start.
            synchronized (outer.drainTask) {
                entity = outer.pendingPlays.poll();
                if (entity == null) {
                    // Failures collected during this run go back only after the queue is empty, so
                    // one run never resends the same entry; a later start retries them.
                    if (!localPlays.isEmpty()) {
                        outer.pendingPlays.addAll(localPlays);
                        localPlays.clear();
                    }
                    outer.draining = false;
                    break;
                }
            }
            InteractPlayEntity finalEntity = entity;
            final String itemId = entity.getItemId();
            InteractReportPlayRequest.report(finalEntity.getItemId(),
                    entity.getAuthorId(), entity.getRecoId(), entity.getSourceType(),
                    entity.getPlayCount(),
                    new PlayDrainResponseCallback(this, itemId, entity));
        }
    }
}
