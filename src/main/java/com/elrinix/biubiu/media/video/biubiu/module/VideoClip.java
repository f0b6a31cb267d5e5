/*
 * Describes one trimmed segment of a source video and its thumbnail layout. An endMs of 0 or less
 * stands for the file's end through getEndMs. trimStart chooses whether frame requests use the
 * trim range or the whole file. getFrame creates each ClipFrame on first use and caches it by
 * index.
 */
package com.elrinix.biubiu.media.video.biubiu.module;

import android.graphics.Rect;
import android.util.SparseArray;

public final class VideoClip {
    public long durationMs;
    String path;
    public int width;
    public int height;
    // 裁剪范围
    public long startMs;
    public long endMs;
    public int frameStepMs;
    public int frameCount;
    public int clipIndex;
    /**
     * When false, the effective range used for frame requests is 0 to durationMs.
     */
    public boolean trimStart = true;
    private SparseArray<ClipFrame> frames = new SparseArray(6);
    int thumbWidth;
    int thumbHeight;
    Rect cropRect;

    /**
     * Falls back to the full duration when the trim range is invalid. Example: durationMs 10000,
     * startMs 2000 and endMs 6000 give 4000; with endMs 0 they give 8000.
     */
    public final long getClipDuration() {
        // Falls back to the full duration when the trim range is invalid. Example: durationMs
        // 10000, startMs 2000, endMs 6000 gives 4000. With endMs 0 it gives 8000.
        return startMs < 0 || getEndMs() <= startMs || getEndMs() > durationMs ? durationMs : getEndMs() - startMs;
    }

    public final long getEffectiveStart() {
        return trimStart ? startMs : 0;
    }

    public final long getEffectiveEnd() {
        return trimStart ? getEndMs() : durationMs;
    }

    public final void setStartMs(long startMs) {
        if (startMs >= 0) {
            this.startMs = startMs;
        }
    }

    public final long getEndMs() {
        return endMs <= 0 ? durationMs : endMs;
    }

    /**
     * 根据定义的裁剪框，返回裁剪之后的区域。cropRect为空时，取视频帧全区域
     *
     * @return 裁剪区域
     */
    public final Rect getCropRect() {
        // When no crop is set, a new full-frame rect is built on each call; Rect.equals compares
        // by value, so these rects still compare equal.
        return cropRect == null ? new Rect(0, 0, width, height) : cropRect;
    }

    /**
     * 根据帧索引，返回抽帧
     */
    public final ClipFrame getFrame(int index) {
        ClipFrame frame = frames.get(index);

        if (frame != null) {
            return frame;
        }

        frame = new ClipFrame();
        frame.clip = this;
        frame.index = index;

        // 剩余视频允许重新调整大小
        if (index == frameCount - 1) {
            // The remainder is measured from durationMs, not from the trim range. Example: a 10000
            // ms file with a step of 1500 and 7 frames gives 1000 ms for index 6, a scale of
            // 0.667.
            float remain = durationMs - frameStepMs * index;
            float scale = remain / frameStepMs;
            if (scale > 0 && scale <= 1) {
                frame.scale = scale;
            }
        }

        frames.put(index, frame);

        return frame;
    }
}
