/*
 * Handles the caption request result, and both paths clear captionLoading first. On success it
 * replaces the cached caption table on the database thread and delivers the full list to the
 * CaptionSource callback. On failure it delivers null.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.model;

import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.collection.CollectionUtil;

import java.util.List;

public final class CaptionThisResponseCallback implements IBizResponseCallback {
    final CaptionSource source;

    public CaptionThisResponseCallback(CaptionSource captionSource) {
        source = captionSource;
    }

    @Override
    public final void onSuccess(Object data) {
        final List<CaptionThisBean> list = (List<CaptionThisBean>) data;
        source.captionLoading = false;

        // 清空数据库中旧数据，存入新数据
        final CaptionDbHandler handler = CaptionDbHandler.getInstance();
        // The table write and the callback delivery are posted to different handlers, so either
        // may finish first.
        handler.handler.post(new Runnable() {
            @Override
            public final void run() {
                // The table is wiped even when the new list is empty, since a null list from
                // createEntityList only skips the insert.
                handler.captionThisDao.cleanUp();
                // convert bean to entity
                List<CaptionThisEntity> captionThisEntities = CaptionThisEntity.createEntityList(list);
                if (!CollectionUtil.isCollectionEmpty(captionThisEntities)) {
                    handler.captionThisDao.insertAll(captionThisEntities);
                }
            }
        });

        // 数据回调
        ThreadUtil.post(new Runnable() {
            @Override
            public final void run() {
                if (source.callback != null) {
                    // The untrimmed list goes out here, while later cache reads return at most
                    // seven rows.
                    source.callback.onCaptionThisDone(CaptionSource.ICaptionCallback.DATA_TYPE_REQUEST_SUCCESS, list);
                }
            }
        });
    }

    @Override
    public final void onFail(int errorCode, String errorMsg) {
        // The cache is left as it was on failure.
        source.captionLoading = false;

        ThreadUtil.post(new Runnable() {
            @Override
            public final void run() {
                if (source.callback != null) {
                    source.callback.onCaptionThisDone(CaptionSource.ICaptionCallback.DATA_TYPE_REQUEST_FAILED, null);
                }
            }
        });
    }
}
