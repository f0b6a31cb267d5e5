/*
 * Turns interaction action codes into server requests and reads interaction data for a set of ids.
 * Codes 1 to 4 send like-type operations, 5 a share, 6 a play report and 7 emoji counts. Each
 * request gets a response callback that passes the result back to the caller, and failed play
 * reports are handed to InteractPlayManager for a later retry. Any other code sends nothing and
 * never calls the callback.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import com.elrinix.biubiu.features.base.centre.base.ICentreData;
import com.elrinix.biubiu.features.base.centre.base.IRemoteCentre;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.biubiu.features.base.centre.interact.request.InteractFetchDataRequest;
import com.elrinix.biubiu.features.base.centre.interact.request.InteractReportEmojiRequest;
import com.elrinix.biubiu.features.base.centre.interact.request.InteractReportPlayRequest;
import com.elrinix.biubiu.features.base.centre.interact.request.InteractReportShareRequest;
import com.elrinix.biubiu.features.base.centre.interact.request.InteractReportLikeRequest;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.text.StringUtil;

import java.util.List;

/**
 * 点赞、分享、表情、统计播放次数等远程交互中心
 */

final class InteractRemoteCentre implements IRemoteCentre {

    /**
     * Shared by all instances and raised once per play report, so the first report in a process
     * uses 1; the value is not persisted.
     */
    public static int requestSequence = 0;

    @Override
    public final void doAction(int actionType, final ICentreData data,
                               final IRemoteCentre.ActionCallback callback) {
        final InteractDataEntity entity = (InteractDataEntity) data;
        if (actionType == 1
                || actionType == 2
                || actionType == 3
                || actionType == 4) {
            // 点赞、取消点赞、点踩、取消点踩
            InteractReportLikeRequest.LikeOpType opType;
            // Example: code 3 selects UNLIKE, and only code 4 reaches the last else, giving
            // CANCEL_UNLIKE.
            if (actionType == 1) {
                opType = InteractReportLikeRequest.LikeOpType.LIKE;
            } else if (actionType == 2) {
                opType = InteractReportLikeRequest.LikeOpType.CANCEL_LIKE;
            } else if (actionType == 3) {
                opType = InteractReportLikeRequest.LikeOpType.UNLIKE;
            } else {
                opType = InteractReportLikeRequest.LikeOpType.CANCEL_UNLIKE;
            }
            new InteractReportLikeRequest(entity.getId(), entity.getAuthorId(), opType,
                    new LikeResponseCallback(this, callback, entity)).execute();
        } else if (actionType == 5) {
            //分享
            new InteractReportShareRequest(entity.getId(), entity.getAuthorId(),
                    entity.getRecoId(), new ShareResponseCallback(this, callback, entity)).execute();
        } else if (actionType == 6) {
            // 播放量+1
            InteractPlayManager playManager = InteractPlayManager.getInstance();
            // The id joins the manager's unreported set before the request goes out, so
            // joinItemIds includes it while the report is in flight; empty ids are skipped.
            if (!StringUtil.isEmpty(entity.getId())) {
                playManager.itemIds.add(entity.getId());
            }
            int sequence = ++requestSequence;
            // Time and fields are captured now, so a failed report is saved with the time the play
            // happened, not the time the failure arrived.
            final long itemTime = System.currentTimeMillis();
            final String itemId = entity.getId();
            final String authorId = entity.getAuthorId();
            final String recoId = entity.getRecoId();
            final String sourceType = entity.getSourceType();
            // The sequence is passed to the report and, as the last constructor argument, is kept
            // as the callback's playCount, which is stored if the report fails.
            InteractReportPlayRequest.report(itemId, authorId, recoId, sourceType, sequence,
                    new PlayResponseCallback(this, callback,
                            entity, itemId, itemTime, authorId, recoId, sourceType, sequence));
        } else if (actionType == 7) {
            new InteractReportEmojiRequest(entity.getId(), entity.getRecoId(),
                    entity.getEmojiCountMap(),
                    new EmojiResponseCallback(this, callback, entity)).execute();
        }
    }

    @Override
    public final void readData(final IRemoteCentre.ReadCallback callback, String... entityIds) {
        // The vararg ids become one list sent in a single fetch request; the success payload is
        // cast, unchecked, to a list of entities.
        List<String> ids = CollectionUtil.listOf(entityIds);
        IBizResponseCallback responseCallback = new IBizResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                List<InteractDataEntity> dataList = (List<InteractDataEntity>) data;
                callback.onSuccess(dataList);
            }

            @Override
            public void onFail(int code, String reason) {
                callback.onFailed(code, reason);
            }
        };
        new InteractFetchDataRequest(ids, responseCallback).execute();
    }

}
