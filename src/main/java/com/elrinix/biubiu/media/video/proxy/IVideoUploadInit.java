package com.elrinix.biubiu.media.video.proxy;

/**
 * Supplies the utdid, version name and appId used for video upload.
 */
public interface IVideoUploadInit {

    /**
     * get utdid
     */
    String getUtdid();


    /**
     * get version
     */
    String getVersionName();


    /**
     * get appId for videoUpload
     */
    String getAppid();

}
