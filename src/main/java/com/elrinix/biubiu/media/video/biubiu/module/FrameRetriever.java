/*
 * Extracts thumbnails for queued FrameRequests on a worker. RetrieveWorker takes requests from
 * pending one at a time and opens a MediaMetadataRetriever on the first readable path. For each
 * request it grabs the nearest sync frame at startMs + index * stepMs, or at endMs for the last
 * frame, crops and scales it, and passes the result to listener. The loop stops when the queue is
 * empty or cancelled is set, and it clears running under the FrameRetriever lock.
 */
package com.elrinix.biubiu.media.video.biubiu.module;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.LinkedBlockingQueue;

public final class FrameRetriever {
    /**
     * Read again for each result, so setting it to null stops delivery mid-run.
     */
    public IRetrieveFrameListener listener;
    // 1. 是否正在运行
    public boolean running;
    // 2. 是否取消
    public volatile boolean cancelled;
    // 3. 待抽取的帧队列
    public LinkedBlockingQueue<FrameRequest> pending;

    // 抽帧线程
    public final class RetrieveWorker implements Runnable {
        @Override
        public final void run() {
            MediaMetadataRetriever retriever = null;
            // a) 队列非空且未取消，继续取帧
            try {
            while (true) {
                // The empty-or-cancelled check and clearing running happen together under the
                // instance lock.
                synchronized (FrameRetriever.this) {
                    if (pending.isEmpty() || cancelled) {
                        running = false;
                        break;
                    }
                }

                // b) 从队列中取出一个请求
                FrameRequest request = pending.poll();

                // poll can return null if the queue was emptied after the check; the loop then
                // checks again.
                if (request == null) {
                    continue;
                }

                // The retriever is opened once per run from the first request's path, and later
                // requests reuse it whatever their path.
                if (retriever == null) {
                    retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(request.path);
                    } catch (IllegalArgumentException e) {
                        // A source that cannot be opened yields a null result for this request,
                        // and the next request tries to open it again.
                        e.printStackTrace();
                        try {
                            retriever.release();
                        } catch (java.io.IOException ignored) {
                            // Only newer platforms declare it; nothing is left to free.
                        }
                        retriever = null;
                        if (listener != null) {
                            listener.onRetrieveDone(request, null);
                        }
                        continue;
                    }
                }

                // c) 抽取原始帧
                // 当前
                long positionMs = request.startMs + request.index * request.stepMs;
                // 最后一帧
                if (request.index == request.count - 1) {
                    // Example: startMs 2000, step 1666 and index 3 give 6998 ms, while index 6 of
                    // 7 uses endMs.
                    positionMs = request.endMs;
                }
                // getFrameAtTime takes microseconds, hence the multiplication by 1000.
                Bitmap bitmap = retriever.getFrameAtTime(positionMs * 1000,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                // d) 裁剪
                if (bitmap != null) {
                    bitmap = cropBitmap(bitmap, request.targetWidth, request.clipRect);
                }

                // e) 返回
                if (listener != null) {
                    listener.onRetrieveDone(request, bitmap);
                }
            }
            } catch (RuntimeException e) {
                // running is cleared before the exception propagates; the finally block still
                // releases the retriever.
                synchronized (FrameRetriever.this) {
                    running = false;
                }
                throw e;
            } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                    // Only newer platforms declare it; nothing is left to free.
                }
            }
            }
        }

        /**
         * 尺寸按宽度为准,裁剪
         */
        private Bitmap cropBitmap(Bitmap bitmap, int targetWidth, Rect src) {
            // Example: a 1920x1080 frame, src (420, 0, 1500, 1080) and targetWidth 132 give a
            // scale of 132/1080 and a 132x132 result. Height follows the same scale as width.
            if (bitmap == null) {
                return null;
            }

            int startX = 0;
            int startY = 0;
            int originWidth = bitmap.getWidth();
            int originHeight = bitmap.getHeight();
            int width = originWidth;
            int height = originHeight;
            // The crop is applied only when src fits inside the frame. Otherwise the whole frame is
            // used.
            if (src != null && src.width() <= originWidth
                    && src.height() <= originHeight
                    && src.right <= originWidth && src.bottom <= originHeight) {
                startX = src.left;
                startY = src.top;
                width = src.width();
                height = src.height();
            }
            float scale = targetWidth * 1.0f / width;// 缩放的比例
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale); // 长和宽放大缩小的比例
            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, startX, startY,
                    width, height, matrix, true);

            // The full-size frame is recycled after the scaled copy is made.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            return resizeBitmap;
        }
    }
}
