package com.elrinix.biubiu;

import com.elrinix.biubiu.media.video.proxy.IVideoUploadManager;
import com.elrinix.biubiu.ugc.UgcUploadQueueManager;

/**
 * The Video Upload State Checker used by the video module.
 */
final class VideoUploadStateChecker implements IVideoUploadManager {

    @Override
    public boolean isUploading() {
        // Uploading means the UGC queue is busy, whichever registered handler holds the work.
        return UgcUploadQueueManager.getInstance().isBusy();
    }
}
