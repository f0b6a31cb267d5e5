/*
 * Handles the trending-topic request result in the same way as the caption callback. The
 * difference is that a successful list is trimmed to its first seven topics before it is cached
 * and delivered, so the cache and the delivery use the same trimmed list.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.model;

import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.collection.CollectionUtil;

import java.util.List;

public final class TrendingTopicResponseCallback implements IBizResponseCallback{
    final CaptionSource source;

    public TrendingTopicResponseCallback(CaptionSource captionSource) {
        source = captionSource;
    }

    @Override
    public final void onSuccess(Object data) {
        List<TrendingTopicBean> list = (List<TrendingTopicBean>) data;
        source.trendingLoading = false;
        // subList gives a view of the first seven items of the response list. For 10 topics, items
        // 0 to 6 are kept, and a list of seven or fewer, or a null list, passes through unchanged.
        if (list != null && list.size() > 7) {
            list = list.subList(0, 7);
        }
        final List<TrendingTopicBean> topics = list;
        // 清空数据库中旧数据，存入新数据
        final CaptionDbHandler handler = CaptionDbHandler.getInstance();
        // The old topics are wiped before inserting, so an empty result leaves the table empty.
        handler.handler.post(new Runnable() {
            @Override
            public final void run() {
                handler.trendingTopicDao.cleanUp();
                // convert bean to entity
                List<TrendingTopicEntity> trendingTopicEntities = TrendingTopicEntity.createEntityList(topics);
                if (!CollectionUtil.isCollectionEmpty(trendingTopicEntities)) {
                    handler.trendingTopicDao.insertAll(trendingTopicEntities);
                }
            }
        });

        // 数据回调
        ThreadUtil.post(new Runnable() {
            @Override
            public final void run() {
                if (source.callback != null) {
                    source.callback.onTrendingTopicDone(CaptionSource.ICaptionCallback.DATA_TYPE_REQUEST_SUCCESS, topics);
                }
            }
        });
    }

    @Override
    public final void onFail(int errorCode, String errorMsg) {
        // Failure clears the flag and delivers null, and the cached topics stay as they were.
        source.trendingLoading = false;
        ThreadUtil.post(new Runnable() {
            @Override
            public final void run() {
                if (source.callback != null) {
                    source.callback.onTrendingTopicDone(CaptionSource.ICaptionCallback.DATA_TYPE_REQUEST_FAILED, null);
                }
            }
        });
    }
}
