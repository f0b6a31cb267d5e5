/*
 * Grabs single frames from a video through a caller-supplied MediaMetadataRetriever, scales each
 * to the target width, saves it as a JPEG through VideoFileUtils.saveBitmap and posts the result
 * to a Handler. A driver thread calls extractFrame and then sendFrameResult for each frame.
 * Setting cancelled from another thread stops further saves and messages, and a frame that
 * finishes saving after the flag is set has its file deleted.
 */
package com.elrinix.biubiu.media.video.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import com.elrinix.biubiu.media.video.ui.edit.VideoEditInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频帧列表的获取（任务提交）
 */
public final class FrameCaptureTask {

    /**
     * Written from other threads and read between steps here and in FrameExtractThread's loop;
     * volatile makes the change visible without locking.
     */
    public volatile boolean cancelled;

    private int targetWidth;
    private int targetHeight;

    private Handler handler;

    private List<String> savedFramePaths = new ArrayList<>();

    public FrameCaptureTask(int targetWidth, int targetHeight, Handler handler) {
        this.handler = handler;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    /**
     * frameSavePath 封面的绝对路径
     */
    final void sendFrameResult(int index, String frameSavePath, long frameTimestamp) {
        if (!cancelled) {
            VideoEditInfo videoEditInfo = new VideoEditInfo();
            videoEditInfo.index = index;
            videoEditInfo.path = frameSavePath;
            videoEditInfo.time = frameTimestamp;

            // 通过Handler回传结果
            Message message = handler.obtainMessage(0);
            message.obj = videoEditInfo;
            // Sent with what 0 and a VideoEditInfo as obj that carries the index, the path and the
            // timestamp in milliseconds.
            handler.sendMessage(message);
        }
    }

    final String extractFrame(MediaMetadataRetriever mediaMetadataRetriever, long frameTimestamp,
        String outputDir) {
        if (cancelled) {
            return "";
        }

        // 通过时间轴位置获取帧图片
        Bitmap b = mediaMetadataRetriever.getFrameAtTime((frameTimestamp * 1000),
            MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        String imagePath = null;

        if (b != null) {
            // 按目标宽度等比缩放
            int width = b.getWidth();
            int height = b.getHeight();
            // Both axes use the width factor, which keeps the aspect ratio: a 1280x720 frame with
            // targetWidth 160 gives 0.125 and a 160x90 bitmap.
            float widthFactor = targetWidth * 1.0f / width;

            Matrix matrix = new Matrix();
            matrix.postScale(widthFactor, widthFactor);

            Bitmap scaledBitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
            // createBitmap may hand back the source itself when no scaling is needed
            if (scaledBitmap != b && !b.isRecycled()) {
                b.recycle();
            }

            // The name is the current time plus the frame timestamp; no extension is added.
            String fileName = System.currentTimeMillis() + "_" + frameTimestamp;
            imagePath = VideoFileUtils.saveBitmap(scaledBitmap, outputDir, fileName);
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }

            // 判断是否需要进行清除数据
            if (cancelled) {
                // The frame finished while cancelled, so its file is removed and its path is not
                // kept; the path is still returned.
                File file = new File(imagePath);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                // 将封面绝对路径添加到队列中
                savedFramePaths.add(imagePath);
            }
        }
        // Returns an empty string when cancelled before starting, null when the retriever gave no
        // frame, and otherwise the saved file's path.
        return imagePath;
    }
}
