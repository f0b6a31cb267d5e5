/*
 * Reports, through one query, whether a video upload is in progress.
 */
package com.elrinix.biubiu.media.video.proxy;

public interface IVideoUploadManager {

    boolean isUploading();
}
