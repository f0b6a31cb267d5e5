package com.elrinix.biubiu.media.video.upload;

/**
 * VideoUpload 上传监听接口
 */
public interface VideoUploadListener {

    /**
     * 开始上传视频
     *
     * @param entity VideoUpLoadEntity
     */
    void onUploadStart(VideoUploadEntity entity);

    /**
     * 开始上传视频进度
     *
     * @param entity         VideoUploadEntity
     * @param completedBytes 已经上传数据字节数量
     * @param totalBytes     总共需要上传的数据字节数量
     */
    void onUploadProgress(VideoUploadEntity entity, long completedBytes, long totalBytes);

    /**
     * 开始上传视频停止
     *
     * @param entity VideoUpLoadEntity
     */
    void onUploadStopped(VideoUploadEntity entity);

    /**
     * 上传视频成功
     *
     * @param entity VideoUpLoadEntity
     */
    void onUploadSuccess(VideoUploadEntity entity);

    /**
     * 开始上传视频失败
     *
     * @param entity VideoUpLoadEntity
     */
    void onUploadFailed(VideoUploadEntity entity);

}
