/*
 * Describes one thumbnail to extract: source, time range, step, frame count, index, crop and
 * output size. equals and hashCode cover every field except the target size, so two requests that
 * differ only in output size are equal. path must be non-null, because hashCode reads it directly.
 */
package com.elrinix.biubiu.media.video.biubiu.module;

import android.graphics.Rect;

import com.elrinix.common.util.text.StringUtil;

public final class FrameRequest {
    // 视频源
    String path;
    // 起始毫秒
    long startMs;
    // 末帧毫秒
    long endMs;
    // 每帧步长毫秒
    long stepMs;

    // 帧数量
    int count;
    // 当前帧索引
    int index;

    Rect clipRect;
    // 目标尺寸
    int targetWidth;
    int targetHeight;

    @Override
    public final int hashCode() {
        // The long fields are truncated to int before summing. Equal requests still produce equal
        // sums.
        int total = path.hashCode() + (int) startMs + (int) endMs + (int) stepMs + count + index;
        total += clipRect == null ? 0 : clipRect.hashCode();
        return total;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FrameRequest)) {
            return false;
        }

        FrameRequest frameRequest = (FrameRequest) other;

        boolean clipRectEqual = clipRect == null ? frameRequest.clipRect == null : clipRect.equals(frameRequest.clipRect);

        return StringUtil.isEqual(path, frameRequest.path)
                && startMs == frameRequest.startMs
                && endMs == frameRequest.endMs
                && stepMs == frameRequest.stepMs
                && count == frameRequest.count
                && index == frameRequest.index
                && clipRectEqual;
    }
}
