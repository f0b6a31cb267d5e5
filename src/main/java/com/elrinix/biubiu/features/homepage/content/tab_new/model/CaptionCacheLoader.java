/*
 * Reads cached captions and trending topics from the database and hands both, converted to beans,
 * to a single callback.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.model;

import java.util.List;

public final class CaptionCacheLoader implements Runnable {
    final CaptionDbHandler handler;
    final CaptionDbHandler.ICaptionDbCallback callback;

    public CaptionCacheLoader(CaptionDbHandler dbHandler, CaptionDbHandler.ICaptionDbCallback dbCallback) {
        handler = dbHandler;
        callback = dbCallback;
    }

    @Override
    public final void run() {
        // Both DAO reads block the thread running this runnable, and the caption query yields at
        // most seven rows.
        List<CaptionThisEntity> captionThisEntities = handler.captionThisDao.getAll();
        List<TrendingTopicEntity> trendingTopicEntities = handler.trendingTopicDao.getAll();

        List<CaptionThisBean> captionThisBeans = CaptionThisEntity.createBeanList(captionThisEntities);
        List<TrendingTopicBean> trendingTopicBeans = TrendingTopicEntity.createBeanList(trendingTopicEntities);
        // An empty table arrives here as a null list, not an empty one.
        callback.onGetCacheDone(captionThisBeans, trendingTopicBeans);
    }
}
