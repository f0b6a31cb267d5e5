package com.elrinix.biubiu.media.video.proxy;

/**
 * Source of the upload url and of the user id returned as ucId.
 */
public interface IVideoCommon {

    /**
     * get upload url
     */
    String getUploadUrl();

    /**
     * get user id
     *
     * @return ucId
     */
    String getUcId();
}
