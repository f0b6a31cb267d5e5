/*
 * Background thread that spreads frameCount frame captures over one video from 0 to endMs and
 * hands each timestamp to a FrameCaptureTask, which saves the image and posts it to the Handler.
 * Callers start the thread and stop it by setting saveTask.cancelled, which is checked before
 * every frame. The retriever is opened at the start of run and released when the loop ends or is
 * cancelled.
 */
package com.elrinix.biubiu.media.video.utils;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;

/**
 * 视频帧列表的获取（总共frameCount帧）
 */
public final class FrameExtractThread extends Thread {

    public FrameCaptureTask saveTask;

    private String dataSource;      // 视频帧静态图片所属视频对应的源文件
    private String outputDir;       // 视频帧静态图片保存目录
    private long startMs;           // 视频时间轴：开始时间
    private long endMs;             // 视频时间轴：结束时间
    private int frameCount;         // 视频时间轴：图片个数

    public FrameExtractThread(int targetWidth, int targetHeight,
        Handler handler, String dataSource, String outputDir,
        long endMs, int frameCount) {
        this.dataSource = dataSource;
        this.outputDir = outputDir;
        this.startMs = 0;
        this.endMs = endMs;
        this.frameCount = frameCount;
        saveTask = new FrameCaptureTask(targetWidth, targetHeight, handler);
    }

    @Override
    public final void run() {
        // No Runnable was given, so Thread.run does nothing here.
        super.run();
        FrameCaptureTask task = saveTask;
        // An empty source, or one the retriever rejects below, ends the thread without sending any
        // message.
        if (TextUtils.isEmpty(dataSource)) {
            return;
        }

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(dataSource);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }

        // 根据视频长度和图片总数量，得到间隔时长
        long dur = 0;
        if (frameCount > 1) {
            // Example: endMs 10000 with 6 frames gives a 2000 ms step: 0, 2000, 4000, 6000, 8000,
            // then 9200 for the last frame. A single frame skips the division and lands on endMs.
            dur = (endMs - startMs) / (frameCount - 1);
        }
        // 保证间隔最小为1s
        if (dur < 1000) {
            // With the 1000 ms floor, middle frames would lie past endMs, so each is capped at
            // endMs. For example, endMs 3000 with 6 frames gives 0, 1000, 2000, 3000, 3000, 3000.
            dur = 1000;
        }

        // 对时间轴进行拆分视频截图
        for (int i = 0; i < frameCount; i++) {
            // Checked before each frame; a frame already in progress finishes inside
            // FrameCaptureTask, which handles its own cancellation.
            if (task.cancelled) {
                try {
                    mediaMetadataRetriever.release();
                } catch (java.io.IOException ignored) {
                    // Only newer platforms declare it; nothing is left to free.
                }
                break;
            }
            long pts = Math.min(dur * i + startMs, endMs);
            if (i == frameCount - 1) {
                // 最后一帧：间隔大于1s时取视频总时长前0.8s的位置
                if (dur > 1000) {
                    // Applies only when the step is above 1000 ms; a step of exactly 1000, as with
                    // endMs 5000 and 6 frames, takes endMs itself.
                    pts = endMs - 800;
                    String frameSavePath = task.extractFrame(mediaMetadataRetriever, pts, outputDir);
                    task.sendFrameResult(i, frameSavePath, pts);
                } else {
                    pts = endMs;
                    String frameSavePath = task.extractFrame(mediaMetadataRetriever, pts, outputDir);
                    task.sendFrameResult(i, frameSavePath, pts);
                }
            } else {
                String frameSavePath = task.extractFrame(mediaMetadataRetriever, pts, outputDir);
                task.sendFrameResult(i, frameSavePath, pts);
            }
        }
        // Reached after the last frame or a cancel, and at once when frameCount is 0 or less.
        try {
            mediaMetadataRetriever.release();
        } catch (java.io.IOException ignored) {
            // Only newer platforms declare it; nothing is left to free.
        }
    }
}
