/*
 * Wraps one MediaMetadataRetriever opened on an existing video file to read rotation, size,
 * duration and frames. getFrameAt first checks a cache of weak references keyed by the requested
 * position. On a miss it searches forward from that position in 1 s steps until a frame comes back
 * or the duration is reached. release frees the retriever and empties the cache.
 */
package com.elrinix.biubiu.media.video.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.LongSparseArray;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 视频封面提取帮助类
 */

public final class VideoFrameRetriever {

    public String path;

    public MediaMetadataRetriever retriever;

    /**
     * Stays 0 when the duration metadata is missing, so getFrameAt then returns null for every
     * position not in the cache.
     */
    private long durationMs = 0;

    /**
     * Created on the first successful extraction.
     */
    private LongSparseArray<WeakReference<Bitmap>> frameCache;

    public VideoFrameRetriever(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            // An empty path or a missing file fails fast with RuntimeException, before any
            // retriever is made.
            throw new RuntimeException("path must be not null !");
        }
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            throw new RuntimeException("path file not exists !-" + videoPath);
        }
        this.path = videoPath;
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoFile.getAbsolutePath());
        // 视频时长（毫秒）
        String time = getDurationText();
        if (!TextUtils.isEmpty(time)) {
            // Long.valueOf throws NumberFormatException if the metadata is not a plain integer.
            durationMs = Long.valueOf(time);
        }
    }

    public final int getRotation() {
        String rotationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // Missing rotation metadata means 0.
        return rotationValue == null ? 0 : Integer.parseInt(rotationValue);
    }

    public final int getWidth() {
        String widthValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // Returns -1 when the width, or in getHeight the height, metadata is missing.
        return !TextUtils.isEmpty(widthValue) ? Integer.valueOf(widthValue) : -1;
    }


    public final int getHeight() {
        String heightValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        return !TextUtils.isEmpty(heightValue) ? Integer.valueOf(heightValue) : -1;
    }


    /**
     * 获取指定位置（毫秒）的帧数据
     */
    public final Bitmap getFrameAt(long position) {
        // 优先从缓存中提取，缓存使用弱引用
        Bitmap b = null;
        if (frameCache != null) {
            // Hits are keyed by the requested position, not by the time where the frame was found;
            // a collected or recycled bitmap counts as a miss.
            WeakReference<Bitmap> referenceBitmap = frameCache.get(position);
            if (referenceBitmap != null) {
                b = referenceBitmap.get();
                if (b != null && b.isRecycled()) {
                    b = null;
                }
            }
        }

        if (b == null) {
            // 缓存中没有，则从视频中按秒向后查找可用的帧
            long frameTimeMs;
            // Example: position 4500 with duration 6000 tries 4500 and 5500, then stops. Times are
            // multiplied by 1000 because the retriever takes microseconds.
            for (frameTimeMs = position; frameTimeMs < durationMs; frameTimeMs += 1000) {
                b = retriever.getFrameAtTime(frameTimeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (b != null) {
                    break;
                }
            }
            if (b != null) {
                if (frameCache == null) {
                    frameCache = new LongSparseArray<>();
                }
                // Cached under the requested position even when the frame came from a later
                // second.
                frameCache.put(position, new WeakReference<>(b));
            }
            return b;
        }
        return b;
    }


    public final String getDurationText() {
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//毫秒
    }


    /**
     * Frees the retriever, ignoring an IOException from its release, then drops the cached
     * references without recycling their bitmaps.
     */
    public final void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
                // Only newer platforms declare it; nothing is left to free.
            }
        }
        if (frameCache != null) {
            frameCache.clear();
        }
    }
}
