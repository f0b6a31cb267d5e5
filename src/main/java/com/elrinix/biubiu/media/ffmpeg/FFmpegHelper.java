/*
 * Runs two video jobs that share one output folder: concatenating a list of clips with an FFmpeg
 * command on a worker thread, and cropping one clip to a square through Mp4CutTranscoder. The
 * static block picks that folder once, on first use of the class. Both jobs report through
 * IFFMpegCallback. concatVideos posts its results through ThreadUtil. cutVideo reports setup
 * failures directly on the caller's thread and later results from the transcoder's listener, using
 * the square that getCropRect measures.
 */
package com.elrinix.biubiu.media.ffmpeg;

import android.content.Context;
import android.graphics.Rect;
import android.os.Environment;

import cn.uc.eagle.nativePort.CGEFFmpegNativeLibrary;

import com.garbeto.media.constant.StoragePaths;
import com.garbeto.media.shortvideo.transcode.cut.Mp4CutTranscoder;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.biubiu.media.video.utils.VideoFrameRetriever;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

public final class FFmpegHelper {

    /**
     * Absolute output folder set by the static block; concat list files and merged videos are
     * written here.
     */
    private static String cacheDir;

    static {
        File cache = null;
        String sdState = android.os.Environment.getExternalStorageState();
        // External storage is used when mounted, otherwise the app's internal cache directory;
        // StoragePaths.videoDir is appended and the folder is created if missing, so later writes
        // find it.
        if(sdState.equals(Environment.MEDIA_MOUNTED)){
            cache = android.os.Environment.getExternalStorageDirectory();
        } else {
            cache = AppGlobals.getContext().getCacheDir();
        }
        cacheDir = cache.getAbsolutePath() + StoragePaths.videoDir;
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 回调
     */
    public interface IFFMpegCallback {
        /**
         * 转码或合并成功
         *
         * @param newVideo 转码或合并后的新视频
         */
        void onSuccess(String newVideo);

        /**
         * 转码或合并失败
         *
         * @param cause 失败原因
         */
        void onFailed(Exception cause);

        /**
         * Used by cutVideo to pass on transcoder progress; concatVideos never calls it.
         */
        void onProgress(int progress);
    }

    /**
     * 合并视频
     * @param videos  视频列表
     * @param callback 合拼结果回调
     */
    public static void concatVideos(final List<String> videos, final IFFMpegCallback callback) {
        ThreadUtil.execute(new Runnable() {
            @Override public void run() {
                // One timestamp names both the list file and the result, and also gives the
                // elapsed time reported on failure.
                final long startTime = System.currentTimeMillis();
                String concatFilePath = cacheDir +  startTime + ".txt";
                String newVideoPath = cacheDir + startTime + "_result.mp4";

                try {
                    // FFmpeg's concat demuxer reads one "file <path>" line per clip, and the list
                    // order is the order of the merged video.
                    PrintWriter pw = new PrintWriter(concatFilePath);
                    for (String videoPath : videos) {
                        pw.println("file " + videoPath);
                    }
                    pw.flush();
                    pw.close();

                    // -c copy joins the streams without re-encoding; the string is split on single
                    // spaces into the native argument array.
                    String command = "ffmpeg -f concat -i " + concatFilePath + " -c copy " + newVideoPath;
                    CGEFFmpegNativeLibrary.executeCommand(command.split(" "));

                    // The list file is removed only after the command returns; if something throws
                    // earlier it stays, which the "txt exist" part of the error message records.
                    new File(concatFilePath).delete();
                    final String newVideo = newVideoPath;
                    ThreadUtil.execute(2, new Runnable() {
                        @Override public void run() {
                            callback.onSuccess(newVideo);
                        }
                    });
                } catch (Exception e) {
                    // The message holds the clip count (0 for a null list), the milliseconds spent
                    // and whether the list file is still on disk; the original exception stays as
                    // the cause.
                    String errMsg =
                            "ffmpeg error for " + "fileCnt=" + (videos != null ? videos.size() : 0) + ", " +
                                    "costTime=" + (System.currentTimeMillis() - startTime)+", " +
                                    "txt exist=" + new File(concatFilePath).exists();
                    final Exception exception = new Exception(errMsg, e);
                    ThreadUtil.execute(2, new Runnable() {
                        @Override public void run() {
                            callback.onFailed(exception);
                        }
                    });
                }
            }
        });
    }

    /**
     * 裁剪视频
     */
    public static void cutVideo(Context context, final String path,
                                final IFFMpegCallback callback) {
        final String outputPath = VideoFileUtils.createVideoFile(context).getAbsolutePath();
        final Mp4CutTranscoder transcoder =
                new com.garbeto.media.shortvideo.transcode.cut.Mp4CutTranscoder(context);
        // A null rect means the clip could not be measured, so the callback fails at once on the
        // caller's thread and no transcoding starts.
        Rect rect = getCropRect(path);
        if (rect == null) {
            if(callback != null) {
                callback.onFailed(new Exception("cut exception"));
            }
            return;
        }
        int width = rect.width();
        int height = rect.height();
        transcoder.setOverlay(rect.left, rect.top, width, height);
        transcoder.setTargetSize(width, height);
        // Both branches of getCropRect yield a square, so this is true whenever a rect comes back.
        transcoder.cropToFill = width == height;
        transcoder.setPaths(path, outputPath);
        // The range runs from 0 to the duration text parsed as a long times 1000, covering the
        // whole clip.
        transcoder.setCutRange(0, Long.valueOf(new VideoFrameRetriever(path).getDurationText()) * 1000, true);
        transcoder.maxBitrate = 6000;
        transcoder.transcodeListener = new Mp4CutTranscoder.OnTranscodeListener() {
            @Override public void onFinished() {
                if(callback != null) {
                    callback.onSuccess(outputPath);
                }
            }

            // The partly written output file is deleted after the failure is reported.
            @Override public void onInterrupted() {
                if(callback != null) {
                    callback.onFailed(new Exception("cut exception"));
                }
                if (StringUtil.isNotEmpty(outputPath)) {
                    File file = new File(outputPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            @Override public void onProgress(int progress) {
                if(callback != null) {
                    callback.onProgress(progress);
                }

            }
        };

        // start() runs only when prepare() returns 10000; for any other result, or an exception
        // here, the callback fails on the caller's thread.
        try {
            if (transcoder.prepare() == 10000) {
                transcoder.start();
            } else if (callback != null) {
                callback.onFailed(new Exception("cut exception"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(new Exception("cut exception", e));
            }
        }
    }


    /**
     * Rotation 0 or 180 keeps the stored size and any other rotation swaps width and height.
     * Returns null if reading the metadata throws, and the retriever is released either way.
     */
    private static Rect getCropRect(String path) {
        Rect rect = null;
        int videoW = 0;
        int videoH = 0;
        VideoFrameRetriever frameRetriever = null;
        try {
            frameRetriever = new VideoFrameRetriever(path);
            int rotation = frameRetriever.getRotation();
            if (rotation == 0 || rotation == 180) {
                videoW = frameRetriever.getWidth();
                videoH = frameRetriever.getHeight();
            } else {
                videoW = frameRetriever.getHeight();
                videoH = frameRetriever.getWidth();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (frameRetriever != null) {
                frameRetriever.release();
            }
        }

        rect = new Rect();
        // Landscape 1920x1080: left=(1920-1080)/2=420, so 420..1500 by 0..1080, a centered 1080
        // square. Portrait 1080x1920: top=1920-1080=840, so 0..1080 by 840..1920, the bottom
        // square. A square frame gives top 0.
        if (videoW > videoH) {
            rect.left = (videoW - videoH) / 2;
            rect.top = 0;
            rect.right = rect.left + videoH;
            rect.bottom = rect.top + videoH;
        } else {
            rect.left = 0;
            rect.top = (videoH - videoW);
            rect.right = videoW;
            rect.bottom = videoH;
        }
        return rect;
    }
}
