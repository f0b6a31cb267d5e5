/*
 * Relays cached caption and trending-topic lists from the database side to the CaptionSource's
 * callback, tagged as cache data.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.model;

import com.elrinix.common.util.thread.ThreadUtil;

import java.util.List;

public final class CaptionCacheCallback implements CaptionDbHandler.ICaptionDbCallback {
    final CaptionSource source;

    public CaptionCacheCallback(CaptionSource captionSource) {
        source = captionSource;
    }

    @Override
    public final void onGetCacheDone(final List<CaptionThisBean> captionThisBeans,
                                     final List<TrendingTopicBean> trendingTopicBeans) {
        // Each list is posted as its own runnable, and source.callback is read only when that
        // runnable runs, so a callback cleared in between receives nothing. Either list may be
        // null when its table had no rows.
        ThreadUtil.post(new Runnable() {
            @Override
            public final void run() {
                if (source.callback != null) {
                    source.callback.onCaptionThisDone(CaptionSource.ICaptionCallback.DATA_TYPE_CACHE, captionThisBeans);
                }
            }
        });
        ThreadUtil.post(new Runnable() {
            @Override
            public final void run() {
                if (source.callback != null) {
                    source.callback.onTrendingTopicDone(CaptionSource.ICaptionCallback.DATA_TYPE_CACHE, trendingTopicBeans);
                }
            }
        });
    }
}
