/*
 * Shared state between a caption consumer and the cache and response callbacks: the target
 * callback plus loading flags that the response callbacks clear.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.model;

import java.util.List;

public final class CaptionSource {

    public interface ICaptionCallback {
        /**
         * Cache and success deliveries carry lists; failure deliveries always pass null.
         */
        int DATA_TYPE_CACHE = 1;
        int DATA_TYPE_REQUEST_SUCCESS = 2;
        int DATA_TYPE_REQUEST_FAILED = 3;

        void onCaptionThisDone(int dataType, List<CaptionThisBean> beans);

        void onTrendingTopicDone(int dataType, List<TrendingTopicBean> beans);
    }

    public ICaptionCallback callback;
    public boolean captionLoading;
    public boolean trendingLoading;

    public CaptionSource(ICaptionCallback captionCallback) {
        callback = captionCallback;
    }
}
