/*
 * Callbacks a download task reports through: start and progress with byte counts, finish with the
 * saved path, cancel, failure, and a missing watermarked source.
 */
package com.elrinix.biubiu.features.videopage.download;

public interface IBiuBiuVideoDownloadListener {
    void onStart(String url, final long completedSize, final long contentSize);

    void onProgressUpdate(String url, final long completedSize, final long contentSize);

    void onFinish(String url, final String path);

    void onCanceled(String url);

    void onFailed(final Exception e);

    /**
     * 带水印视频不存在时的回调
     */
    void onWaterVideoNotFound();
}
