/*
 * Defines a pluggable parser that takes a VideoSourceRequest and reports back, either with the
 * parsed url bean and a timeout or with an error code and message.
 */
package com.elrinix.biubiu.base.video.strategy.parse;

import com.elrinix.biubiu.base.video.VideoSourceRequest;
import com.elrinix.biubiu.base.video.VideoSourceUrlBean;

/**
 * url解析策略
 */
public abstract class IVideoSourceParseStrategy {

    public abstract void parse(VideoSourceRequest videoSourceRequest, OnResultCallback callback);

    /**
     * VideoSourceParseManager stores timeOut as the cached entry's new expireTime and copies the
     * bean before handing it on.
     */
    public interface OnResultCallback {

        /**
         * @param vid 视频id
         */
        void onSuccess(String vid, VideoSourceUrlBean videoSourceUrlBean, long timeOut);

        /**
         * @param vid          视频id
         * @param errorCode    错误code
         * @param errorMessage 错误描述
         */
        void onFailed(String vid, String errorCode, String errorMessage);
    }
}
