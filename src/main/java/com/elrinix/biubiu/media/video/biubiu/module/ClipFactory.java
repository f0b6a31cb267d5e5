/*
 * Builds VideoClip objects from merge info and works out how a clip's time is split into
 * thumbnails. createClip reads the source's size, rotation and duration, then uses
 * computeFrameStep to pick a step in ms per thumbnail and derive a frame count. The step and the
 * two ms-to-pixel ratios are cached in cacheEntries under a key made of path, start and end, so
 * later ratio calls reuse them. Two static helpers set a fetched bitmap on the visible
 * RecyclerView rows whose frame matches the request, and compute a centred square crop for a
 * video.
 */
package com.elrinix.biubiu.media.video.biubiu.module;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elrinix.biubiu.media.video.ui.merge.VideoMergeAdapter;
import com.elrinix.biubiu.media.video.ui.merge.VideoMergeInfo;
import com.elrinix.biubiu.media.video.utils.VideoFrameRetriever;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.device.DisplayUtil;

import java.util.HashMap;

/**
 * 视频分段。
 */
public final class ClipFactory {
    private int thumbSize;

    /**
     * The 44 dp default is replaced only by a positive thumbSize.
     */
    public ClipFactory(int thumbSize) {
        this.thumbSize = DisplayUtil.dpToPx(44.0F);
        if (thumbSize > 0) {
            this.thumbSize = thumbSize;
        }
    }

    /**
     * The parts are joined with no separator; the end is the effective end from getEndMs.
     */
    private static String cacheKey(VideoClip clip) {
        return clip.path + clip.startMs + clip.getEndMs();
    }

    /**
     * 计算一帧的步长：
     * 每1.6秒一帧，帧数量限制在5-50之间；步长超过2秒时多分一帧
     */
    private int computeFrameStep(VideoClip clip) {
        // Creates the entry on first use so the step and both ratios share one cache slot per key.
        String key = cacheKey(clip);
        CacheEntry entry = this.cacheEntries.get(key);
        if (entry == null) {
            entry = new CacheEntry();
            this.cacheEntries.put(key, entry);
        }

        // A step already set on the clip overrides any cached step.
        if (clip.frameStepMs > 0) {
            entry.stepMs = clip.frameStepMs;
        }

        if (entry.stepMs > 0) {
            return entry.stepMs;
        }

        VideoFrameRetriever retriever = null;
        // 视频片段总时长
        long total = clip.durationMs;

        // The file is opened only when the clip has no duration, and its duration text is parsed
        // as a long.
        if (clip.durationMs <= 0) {
            retriever = new VideoFrameRetriever(clip.path);

            total = Long.valueOf(retriever.getDurationText());
        }

        long start = clip.startMs;
        long end = clip.getEndMs();
        // A trim range that is empty or outside the file falls back to the whole file.
        if (end <= start || end > total) {
            end = total;
        }

        if (start < 0 || start >= total) {
            start = 0;
        }

        // 视频片段时长
        long dura = end - start;

        // 帧数量
        long count = dura / 1600;
        // About one frame per 1.6 s, clamped to 5..50. Example: 10000 ms gives 6 frames and a step
        // of 1666. 3000 ms gives 1, raised to 5, for a step of 600. 120000 ms gives 75, capped at
        // 50, for a step of 2400.
        if (count < 5) {
            count = 5;
        }
        if (count > 50) {
            count = 50;
        }
        // 帧步进
        int step = (int) (dura / count);
        // Example: 120000 ms with 50 frames has a 2400 ms step, so it becomes 120000 / 51 = 2352.
        if (step > 2000) { // 步长超过2秒时多分一帧
            step = (int) (dura / (count + 1));
        }

        // Cached so later calls return at the check above without reopening the file.
        entry.stepMs = step;

        if (retriever != null) {
            retriever.release();
        }

        return entry.stepMs;
    }

    // <key, CacheEntry>
    private HashMap<String, CacheEntry> cacheEntries = new HashMap<>(5);

    public final float getStepToThumbRatio(VideoClip clip) {
        String key = cacheKey(clip);

        CacheEntry entry = this.cacheEntries.get(key);

        if (entry == null) {
            entry = new CacheEntry();
            this.cacheEntries.put(key, entry);
        }

        // Milliseconds of video per thumbnail pixel, cached once positive. Example: a step of 1666
        // with a thumbSize of 132 gives about 12.62.
        if (entry.stepToThumb <= 0) {
            entry.stepToThumb = 1f * computeFrameStep(clip) / thumbSize;
        }

        return entry.stepToThumb;
    }

    public final float getThumbToStepRatio(VideoClip clip) {
        String key = cacheKey(clip);
        CacheEntry entry = this.cacheEntries.get(key);
        if (entry == null) {
            entry = new CacheEntry();
            this.cacheEntries.put(key, entry);
        }

        if (entry.thumbToStep <= 0) {
            int step = computeFrameStep(clip);
            // Pixels per millisecond, the inverse of getStepToThumbRatio. Example: 132 / 1666 is
            // about 0.079.
            entry.thumbToStep = 1f * thumbSize / step;
        }

        return entry.thumbToStep;
    }

    private final class CacheEntry {
        public int stepMs;
        public float stepToThumb;
        public float thumbToStep;
    }

    /**
     * Returns null for null info, an empty path, or any exception while reading the file; the
     * retriever is released in every case.
     */
    public final VideoClip createClip(VideoMergeInfo info, int frameStepMs) {
        if (info == null) {
            return null;
        }
        String videoPath = info.videoPath;
        if (StringUtil.isEmpty(videoPath)) {
            return null;
        }
        long startTime = info.startTime; // 裁剪的开始时间ms
        long endTime = info.endTime; // 裁剪的结束时间ms
        Rect cropRect = info.cropRect;
        VideoFrameRetriever retriever = null;

        VideoClip clip;
        try {
            retriever = new VideoFrameRetriever(videoPath);

            long duration = Long.valueOf(retriever.getDurationText());
            int width;
            int height;
            int rotation = retriever.getRotation();
            // For 90 or 270 degree rotation width and height are swapped, so the clip's size
            // matches the displayed orientation.
            if (rotation == 0 || rotation == 180) {
                width = retriever.getWidth();
                height = retriever.getHeight();
            } else {
                width = retriever.getHeight();
                height = retriever.getWidth();
            }

            clip = new VideoClip();
            clip.width = width;
            clip.height = height;
            clip.path = videoPath;
            clip.durationMs = duration;
            clip.thumbWidth = thumbSize;
            clip.thumbHeight = thumbSize;
            // setStartMs ignores negative values, leaving the start at 0.
            clip.setStartMs(startTime);
            // An end of 0 or less means the end of the file, through getEndMs.
            clip.endMs = endTime;
            clip.cropRect = cropRect;

            // The caller's step is stored first so computeFrameStep uses it when positive; the
            // step actually used is written back below.
            clip.frameStepMs = frameStepMs;
            int step = computeFrameStep(clip);
            // Example with a 132 px thumbnail: 10500 ms at a step of 1666 gives 6 frames. The
            // remaining 504 ms maps to 504*132/1666 = 39 px, which is above 1 dp on a 3x screen,
            // so 7 frames are used.
            int count = (int) (clip.getClipDuration() / step);
            // 剩余部分对应的缩略图宽度超过1dp时多加一帧
            long remainderPx = (clip.getClipDuration() - count * step) * thumbSize / step;
            if (remainderPx > DisplayUtil.dpToPx(1.0F)) {
                count += 1;
            }
            clip.frameStepMs = step;
            clip.frameCount = count;
        } catch (Exception e) {
            return null;
        } finally {
            if (retriever != null) {
                retriever.release();
            }
        }

        return clip;
    }

    // region -- 帧 ui rendering
    public static void applyFrameToViews(FrameRequest frame,
                                         Bitmap bitmap,
                                         LinearLayoutManager layoutManager,
                                         RecyclerView recyclerView) {
        // Only visible rows are updated, and nothing happens when any argument is null.
        if (frame == null
                || layoutManager == null
                || bitmap == null
                || recyclerView == null) {
            return;
        }

        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        for (int position = firstPosition; position <= lastPosition; position++) {
            View itemView = layoutManager.findViewByPosition(position);
            if (itemView == null) {
                continue;
            }
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);
            if (viewHolder instanceof VideoMergeAdapter.SegmentViewHolder) {
                VideoMergeAdapter.SegmentViewHolder
                        holder = (VideoMergeAdapter.SegmentViewHolder) viewHolder;
                ClipFrame clipFrame = holder.segment;
                // 帧请求与该位置的帧一致时才设置缩略图
                boolean match = false;
                if (frame.index == clipFrame.index) {
                    VideoClip clip = clipFrame.clip;
                    // Only an index inside the clip's frame range can match.
                    if (frame.index >= 0 && frame.index < clip.frameCount) {
                        // getCropRect returns the full-frame rect when no crop is set, as
                        // ClipFrame.toRequest does, so a request made from the same clip compares
                        // equal.
                        boolean clipRectEqual = clip.getCropRect().equals(frame.clipRect);
                        match = StringUtil.isEqual(frame.path, clip.path)
                                && frame.startMs == clip.getEffectiveStart()
                                && frame.endMs == clip.getEffectiveEnd()
                                && frame.count == clip.frameCount
                                && frame.stepMs == clip.frameStepMs
                                && clipRectEqual;
                    }
                }

                if (match) {
                    holder.thumbnail.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Returns null when the file cannot be read. Equal sides take the else branch and give the
     * whole frame.
     */
    public static Rect getCenterSquareRect(String path) {
        int width;
        int height;
        VideoFrameRetriever videoFrameRetriever = null;
        try {
            videoFrameRetriever = new VideoFrameRetriever(path);
            int rotation = videoFrameRetriever.getRotation();
            if (rotation == 0 || rotation == 180) {
                width = videoFrameRetriever.getWidth();
                height = videoFrameRetriever.getHeight();
            } else {
                width = videoFrameRetriever.getHeight();
                height = videoFrameRetriever.getWidth();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (videoFrameRetriever != null) {
                videoFrameRetriever.release();
            }
        }

        Rect rect = new Rect();
        // Example: 1920x1080 gives left 420 and the rect (420, 0, 1500, 1080), a centred 1080 px
        // square.
        if (width > height) { // 宽大于高裁剪一个正方型，从中间裁剪宽
            rect.left = (width - height) / 2;
            rect.top = 0;
            rect.right = rect.left + height;
            rect.bottom = rect.top + height;
        } else { // 高大于宽裁剪一个正方型，从中间裁剪高
            rect.left = 0;
            rect.top = (height - width) / 2;
            rect.right = rect.left + width;
            rect.bottom = rect.top + width;
        }

        return rect;
    }
    // endregion
}
