/*
 * Resolves a video request to a playable url and runs at most one parse at a time per vid. A
 * request that is not expired is answered at once with its own url; otherwise a non-expired entry
 * in metaCache is answered through each callback's chooseTargetUrl. Failing that, the callback is
 * queued under the vid in normalCallbacks or secondaryCallbacks, and only the first caller for a
 * vid starts the strategy from VideoEngine's parserProvider. The result updates the cached entry's
 * bean and expiry and is passed to the waiting callbacks, and both queues for that vid are then
 * emptied so the next miss starts a fresh parse.
 */
package com.elrinix.biubiu.base.video.strategy.parse;

import com.elrinix.biubiu.base.video.VideoEngine;
import com.elrinix.biubiu.base.video.VideoSourceRequest;
import com.elrinix.biubiu.base.video.VideoSourceUrlBean;
import com.elrinix.xlib.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频地址解析，同一id同时只解析一次
 */

public final class VideoSourceParseManager {
    // 本次启动缓存的解析结果
    private HashMap<String, VideoSourceRequest> metaCache = new HashMap<>();
    // 普通解析的回调
    public HashMap<String, List<OnResultCallBack>> normalCallbacks = new HashMap<>();
    // 二次解析的回调
    public HashMap<String, List<OnResultCallBack>> secondaryCallbacks = new HashMap<>();
    /**
     * Single shared instance; the constructor is private, so all callers share one cache and one
     * set of queues.
     */
    private static final VideoSourceParseManager INSTANCE = new VideoSourceParseManager();

    public static VideoSourceParseManager getInstance() {
        return INSTANCE;
    }

    private VideoSourceParseManager() {

    }

    /**
     * 解析视频source
     *
     * @param videoSourceRequest 视频信息
     */
    public final void parseSource(final VideoSourceRequest videoSourceRequest,
        final OnResultCallBack callBack, boolean secondAttempt) {
        if (videoSourceRequest != null) {
            //时效性过期才会进入二次解析
            if (!videoSourceRequest.isExpired()) {
                if (callBack != null) {
                    callBack.onResult(videoSourceRequest.getVid(), videoSourceRequest.getUrl());
                }
                return;
            } else {
                // 查询内存是否存在缓存
                VideoSourceRequest cacheData = metaCache.get(videoSourceRequest.getVid());
                // An expired cache entry is ignored here but stays in metaCache, and is reused
                // below as the parse input.
                if (cacheData != null && cacheData.isExpired()) {
                    cacheData = null;
                }

                if (cacheData != null) {
                    if (callBack != null) {
                        callBack.onResult(cacheData.getVid(),
                            callBack.chooseTargetUrl(cacheData.getBean()));
                    }
                } else {
                    IVideoSourceParseStrategy parseStrategy = VideoEngine.getInstance()
                        .parserProvider.get(videoSourceRequest);
                    if (parseStrategy != null) {
                        final int index;
                        // Example: the first call for vid "a" finds no queue, gets 0 and starts a
                        // parse; a second call before the result finds the queue, gets 1 and only
                        // queues its callback.
                        if (secondaryCallbacks.containsKey(videoSourceRequest.getVid())
                            || normalCallbacks.containsKey(videoSourceRequest.getVid())) {
                            //已有同id的解析在进行，只登记回调，不重复解析
                            index = 1;
                        } else {
                            //正常情况
                            index = 0;
                        }
                        // Every caller is registered under its vid and attempt kind, and each one
                        // gets the result of the running parse.
                        if (secondAttempt) {
                            if (!secondaryCallbacks.containsKey(videoSourceRequest.getVid())) {
                                secondaryCallbacks.put(videoSourceRequest.getVid(), new ArrayList<OnResultCallBack>());
                            }
                            // A null callBack is queued too; the notify loops skip nulls.
                            secondaryCallbacks.get(videoSourceRequest.getVid()).add(callBack);
                        } else {
                            if (!normalCallbacks.containsKey(videoSourceRequest.getVid())) {
                                normalCallbacks.put(videoSourceRequest.getVid(), new ArrayList<OnResultCallBack>());
                            }
                            normalCallbacks.get(videoSourceRequest.getVid()).add(callBack);
                        }
                        // Callbacks are queued before parse is called, so a strategy that reports
                        // synchronously still finds them.
                        if (index == 0) {
                            VideoSourceRequest taskMetaData = metaCache
                                .get(videoSourceRequest.getVid());
                            // A new entry copies vid, url, expireTime and tag from the request; an
                            // existing entry, even an expired one, is passed as it is, without the
                            // new request's values.
                            if (taskMetaData == null) {
                                taskMetaData = new VideoSourceRequest(videoSourceRequest.getVid(),
                                    videoSourceRequest.getUrl(),
                                    videoSourceRequest.expireTime,
                                    videoSourceRequest.getTag());
                                metaCache.put(videoSourceRequest.getVid(), taskMetaData);
                            }
                            parseStrategy
                                .parse(taskMetaData, new IVideoSourceParseStrategy.OnResultCallback() {
                                    @Override
                                    public void onSuccess(final String vid,
                                        final VideoSourceUrlBean bean, long timeOut) {
                                        Logger.debug("hfy", "SourceParseManager " +
                                            "onSuccess:" + vid + "||" + timeOut);

                                        //复制解析结果，交给对应的callback
                                        VideoSourceUrlBean data = new VideoSourceUrlBean();
                                        // Only these six fields are copied; the copy is what gets
                                        // cached and handed to every chooseTargetUrl.
                                        data.rawURL = bean.rawURL;
                                        data.ldURL = bean.ldURL;
                                        data.sdURL = bean.sdURL;
                                        data.hdURL = bean.hdURL;
                                        data.expire = bean.expire;
                                        data.videoWaterUrl = bean.videoWaterUrl;
                                        // 保存本次启动内存缓存
                                        VideoSourceRequest request = metaCache.get(vid);
                                        if (request != null) {
                                            request.withBean(data);
                                            // timeOut becomes the entry's expiry, so later calls
                                            // hit the cache until isExpired reports true.
                                            request.expireTime = timeOut;
                                            Logger.debug("hfy33", "update:" + request.getVid()
                                                + "  ||ExpireTime:"
                                                + request.expireTime
                                                + "isOverTime:" + request
                                                .isExpired());
                                        }
                                        List<OnResultCallBack> callBacks = normalCallbacks.get(vid);
                                        if (callBacks != null) {
                                            for (OnResultCallBack callBack : callBacks) {
                                                if (callBack != null) {
                                                    // Each callback picks its own url from the same
                                                    // copied bean.
                                                    callBack.onResult(vid, callBack.chooseTargetUrl(data));
                                                }
                                            }
                                        }
                                        // The normal callbacks take priority. The secondary ones
                                        // are told only when no normal callback is registered.
                                        if (callBacks == null) {
                                            List<OnResultCallBack> secondaryCallBacks = secondaryCallbacks.get(vid);
                                            if (secondaryCallBacks != null) {
                                                for (OnResultCallBack secondaryCallBack : secondaryCallBacks) {
                                                    if (secondaryCallBack != null) {
                                                        secondaryCallBack.onResult(vid,
                                                            secondaryCallBack.chooseTargetUrl(data));
                                                    }
                                                }
                                            }
                                        }
                                        // Removing both queues ends the in-flight state, so the
                                        // next cache miss for this vid gets index 0 and parses
                                        // again.
                                        normalCallbacks.remove(vid);
                                        secondaryCallbacks.remove(vid);
                                    }

                                    @Override
                                    public void onFailed(String vid, String errorCode,
                                        String errorMessage) {
                                        Logger.debug("hfy", "SourceParseManager " +
                                            "onFailed:" + vid + "||" +
                                            errorCode + "||" + errorMessage);
                                        List<OnResultCallBack> callBacks = normalCallbacks.get(vid);
                                        if (callBacks != null) {
                                            for (OnResultCallBack callBack : callBacks) {
                                                if (callBack != null) {
                                                    // Callbacks get the strategy's errorCode and message
                                                    // unchanged.
                                                    callBack.onError(vid, errorCode, errorMessage);
                                                }
                                            }
                                        }

                                        // Same priority as in onSuccess, then both are cleared.
                                        // The cache entry keeps its old bean and expiry.
                                        if (callBacks == null) {
                                            List<OnResultCallBack> secondaryCallBacks = secondaryCallbacks.get(vid);
                                            if (secondaryCallBacks != null) {
                                                for (OnResultCallBack secondaryCallBack : secondaryCallBacks) {
                                                    if (secondaryCallBack != null) {
                                                        secondaryCallBack.onError(vid, errorCode,
                                                            errorMessage);
                                                    }
                                                }
                                            }
                                        }
                                        normalCallbacks.remove(vid);
                                        secondaryCallbacks.remove(vid);
                                    }
                                });
                        }
                    } else {
                        if (callBack != null) {
                            // Without a strategy only this caller is told, with code "-1", and
                            // nothing is queued or cached.
                            callBack.onError(videoSourceRequest.getVid(), "-1",
                                "cannot find strategy");
                        }
                    }
                }
            }
        } else {
            if (callBack != null) {
                callBack.onError("-1", "-1", "videoMetaData is null");
            }
        }
    }

    /**
     * chooseTargetUrl is called by the manager on a cached or freshly copied bean and its answer
     * becomes onResult's url; an unexpired request reaches onResult without it.
     */
    public interface OnResultCallBack {
        /**
         * 解析成功
         *
         * @param vid 视频ID
         * @param url 播放链接地址
         */
        void onResult(String vid, String url);

        /**
         * 解析失败
         *
         * @param vid          视频ID
         * @param errorCode    错误码
         * @param errorMessage 错误描述
         */
        void onError(String vid, String errorCode, String errorMessage);

        /**
         * 从所有地址中确定要播放的地址
         *
         * @param bean 视频的所有地址
         * @return 视频的地址
         */
        String chooseTargetUrl(VideoSourceUrlBean bean);
    }
}
