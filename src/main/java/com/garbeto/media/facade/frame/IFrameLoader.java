/*
 * Contract for a loader that is given a video path or an image list, a draw size, a count, and
 * sticker and filter bitmaps. It then produces frames through IFrameCallback between start and
 * cancel.
 */
package com.garbeto.media.facade.frame;

import android.graphics.Bitmap;
import android.support.annotation.IntRange;

import java.util.List;

/**
 * 抽象接口
 */
public interface IFrameLoader {

    /**
     * Receives the frames and failures produced after start.
     */
    void setFrameCallback(IFrameCallback callback);

    void setStartTime(long start);

    /**
     * 设置指定绘制的矩形大小
     */
    void setImageSize(@IntRange(from = 0) int width, @IntRange(from = 0) int height);

    /**
     * 设置图片路径列表
     */
    void setImagePath(List<String> list);

    /**
     * 设置视频路径
     */
    void setVideoPath(String dataSource);

    /**
     * 设置数目
     */
    void setCount(int count);

    /**
     * 设置贴纸
     */
    void setPaster(Bitmap bitmap);

    /**
     * 设置贴纸
     */
    void setPaster(Bitmap bitmap, boolean need);

    /**
     * 设置滤镜
     */
    void setLookup(Bitmap bitmap);

    /**
     * 开始
     */
    void start();

    /**
     * 取消
     */
    void cancel();
}
