/*
 * Listener for task lifecycle events: adding, deleting, starting, stopping, and finishing with
 * success or with failure and a message.
 */
package com.lanreza.rainbow;

import com.lanreza.rainbow.bean.UploadMasterInfo;

/**
 * 上传回调
 */
public interface OnUploadActionListener
{
    void onAddUploadTask(UploadMasterInfo taskInfo);

    void onDeleteUploadTask(UploadMasterInfo taskInfo);

    void onStartUploadTask(UploadMasterInfo taskInfo);

    void onStopUploadTask(UploadMasterInfo taskInfo);

    void onUploadSuccess(UploadMasterInfo taskInfo);

    void onUploadFailed(UploadMasterInfo taskInfo, String message);
}
