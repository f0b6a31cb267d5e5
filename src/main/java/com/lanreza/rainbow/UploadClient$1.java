package com.lanreza.rainbow;

import com.lanreza.rainbow.bean.IUploadFileCallback;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.util.LogUtils;

/**
 * Receives upload events and re-posts each one through RainbowManager.post, so observers run on
 * that handler's thread.
 */
class UploadClient$1 extends IUploadFileCallback.Stub {

    final UploadClient client;

    UploadClient$1(UploadClient client) {
        this.client = client;
    }

    @Override
    public void onUploadSuccess(final UploadMasterInfo info) {
        RainbowManager.post(new UploadClient$1$1(this, info));
        // Logging after posting reads info.taskId, so a null info throws here after the
        // notification is already queued.
        LogUtils.log(UploadClient.TAG, "onUploadSuccess   taskInfo:" + info.taskId);
    }

    @Override
    public void onUploadFailed(final UploadMasterInfo info, final String message) {
        RainbowManager.post(new UploadClient$1$2(this, info, message));
        LogUtils.log(UploadClient.TAG, "onUploadFailed   taskInfo:" + info.taskId);
    }

    @Override
    public void onUploadStopped(final UploadMasterInfo info) {
        RainbowManager.post(new UploadClient$1$3(this, info));
        LogUtils.log(UploadClient.TAG, "onUploadStopped   taskInfo:" + info.taskId);
    }

    /**
     * Unlike the other events, progress and action results are not logged.
     */
    @Override
    public void onUploadProgress(final UploadMasterInfo info, final long current, final long total) {
        RainbowManager.post(new UploadClient$1$4(this, info, current, total));
    }

    @Override
    public void onUploadStart(final UploadMasterInfo info) {
        RainbowManager.post(new UploadClient$1$5(this, info));
        LogUtils.log(UploadClient.TAG, "onUploadStart   taskInfo:" + info.taskId);
    }

    @Override
    public void onUploadActionResult(final UploadMasterInfo info, final String message) {
        RainbowManager.post(new UploadClient$1$6(this, info, message));
    }
}
