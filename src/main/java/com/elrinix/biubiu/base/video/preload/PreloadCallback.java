/*
 * Feeds parse results into preloading: a resolved URL becomes a PreloadTask on the given
 * VideoPreloadManager, and errors are dropped.
 */
package com.elrinix.biubiu.base.video.preload;

import com.elrinix.biubiu.base.video.VideoManager;
import com.elrinix.biubiu.base.video.VideoSourceUrlBean;
import com.elrinix.biubiu.base.video.strategy.parse.VideoSourceParseManager;

public final class PreloadCallback implements VideoSourceParseManager.OnResultCallBack {
    final VideoPreloadManager preloadManager;

    public PreloadCallback(VideoPreloadManager preloadManager) {
        this.preloadManager = preloadManager;
    }

    @Override
    public void onResult(String vid, String url) {
        // PreloadTask is an inner class, so it must be created through the manager instance;
        // preload may still refuse the task.
        preloadManager.preload(preloadManager.new PreloadTask(vid, url));
    }

    @Override
    public void onError(String vid, String errorCode, String errorMessage) {

    }

    @Override
    public String chooseTargetUrl(VideoSourceUrlBean videoSourceUrlBean) {
        return VideoManager.chooseTargetUrl(videoSourceUrlBean);
    }
}
