package com.lanreza.rainbow;

import com.lanreza.rainbow.bean.UploadMasterInfo;

/**
 * 上传服务监听器。
 */
public interface UploadTaskObserver {

    /**
     * 上传服务连接监听
     */
    void onUploadServiceConnected(boolean serviceConnected);

    /**
     * 上传成功回调
     */
    void onUploadSuccess(UploadMasterInfo taskInfo);

    /**
     * 上传失败回调
     */
    void onUploadFailed(UploadMasterInfo taskInfo, String message);

    /**
     * 上传停止回调
     */
    void onUploadStopped(UploadMasterInfo taskInfo);

    /**
     * 上传任务进度回调
     *
     * @param taskInfo     上传任务
     * @param transLen 已经上传的长度
     * @param totalLen 待上传的总长度
     */
    void onUploadProgress(UploadMasterInfo taskInfo, long transLen, long totalLen);

    /**
     * 上传任务开始回调
     */
    void onUploadStart(UploadMasterInfo taskInfo);

    /**
     * 上传action回调
     */
    void onUploadActionResult(UploadMasterInfo action, String message);
}
