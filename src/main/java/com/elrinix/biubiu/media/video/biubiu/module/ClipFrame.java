/*
 * Represents one thumbnail slot of a clip: its index and the display scale used for a shortened
 * last frame. toRequest copies the clip's source, step, thumbnail size, frame count, effective
 * range and crop into a FrameRequest for this index, the form that FrameCache and FrameRetriever
 * work with.
 */
package com.elrinix.biubiu.media.video.biubiu.module;

/**
 * 视频抽帧。
 */
public final class ClipFrame {
    // 视频段
    public VideoClip clip;
    // 当前帧索引
    public int index;
    // 缩放倍数
    public float scale = 1.0f;

    /**
     * 转换为帧请求对象
     */
    public final FrameRequest toRequest() {
        FrameRequest request = new FrameRequest();

        request.path = clip.path;
        request.stepMs = clip.frameStepMs;
        request.targetWidth = clip.thumbWidth;
        request.targetHeight = clip.thumbHeight;
        request.count = clip.frameCount;
        request.startMs = clip.getEffectiveStart();
        request.endMs = clip.getEffectiveEnd();
        request.clipRect = clip.getCropRect();
        request.index = index;

        return request;
    }
}
