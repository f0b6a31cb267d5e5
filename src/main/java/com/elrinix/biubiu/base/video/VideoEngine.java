/*
 * Singleton entry point that forwards parse, cache removal and preload requests to
 * VideoSourceParseManager. Its methods keep no state of their own; the one instance field,
 * parserProvider, is set from outside.
 */
package com.elrinix.biubiu.base.video;

import com.elrinix.biubiu.base.video.preload.PreloadCallback;
import com.elrinix.biubiu.base.video.preload.VideoPreloadManager;
import com.elrinix.biubiu.base.video.strategy.parse.IVideoSourceParserProvider;
import com.elrinix.biubiu.base.video.strategy.parse.VideoSourceParseManager;

public final class VideoEngine {
    private static final VideoEngine INSTANCE = new VideoEngine();

    public static VideoEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Assigned by VideoManager.init on its background task; stays null until that task runs.
     */
    public IVideoSourceParserProvider parserProvider;

    private VideoEngine() {

    }

    public static void parse(VideoSourceRequest request, VideoSourceParseManager.OnResultCallBack callback) {
        VideoSourceParseManager.getInstance().parseSource(request, callback, false);
    }

    public static void removeCache(String key) {
        VideoSourceParseManager.getInstance().normalCallbacks.remove(key);
    }

    public static void preloadVideo(String key, String url, long expireTime) {
        VideoPreloadManager videoPreloadManager = VideoPreloadManager.getInstance();
        VideoSourceRequest request = new VideoSourceRequest(key, url, expireTime, null);
        // Unlike parse, this sends the result to a PreloadCallback and passes true as the last
        // flag; the request has no tag.
        VideoSourceParseManager.getInstance().parseSource(request, new PreloadCallback(videoPreloadManager), true);
    }
}
