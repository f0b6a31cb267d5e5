package com.garbeto.media.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.codec.Logger;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.jni.LFGlJni;
import com.garbeto.media.shortvideo.IPtsProvider;
import com.garbeto.media.videocodec.VideoCodecUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Encodes frames read back from GL, for devices whose encoder takes no input surface. The renderer
 * adds RGBA frames to frameQueue; the encode thread converts each to the encoder's YUV layout,
 * queues it with its pts (microseconds) and hands the output to the listener.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class VideoEncoder {
    private static final String TAG = "VideoEncoder";
    private static final long TIMEOUT_US = 10000;

    /**
     * A read-back frame: data in libyuv RGBA memory order (A, B, G, R), width x height pixels.
     */
    public static final class Frame {
        public byte[] data;
        public long pts;
        public int width;
        public int height;

        public Frame() {
        }
    }

    public MediaCodec mediaCodec;
    public volatile boolean paused;
    /**
     * Only every (int) frameDivisor-th frame is queued when it is above 1; the renderer counts.
     */
    public float frameDivisor;
    public int frameCount;
    public final ConcurrentLinkedQueue<Frame> frameQueue = new ConcurrentLinkedQueue<>();
    public OnVideoEncodeListener listener;
    public IPtsProvider ptsProvider;

    private final VideoConfig config;
    private int colorFormat;
    private int width;
    private int height;
    private EncodeThread encodeThread;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public VideoEncoder(VideoConfig config, float scale) {
        this.config = config;
        this.frameDivisor = scale;
    }

    /**
     * Creates and starts the codec and the encode thread. Only the call that creates them returns
     * true; later calls return false.
     */
    public synchronized boolean start() {
        if (mediaCodec != null) {
            return false;
        }
        MediaFormat format = MediaCodecUtils.createAvcFormat(config);
        colorFormat = VideoCodecUtils.selectColorFormat();
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createEncoderByType(config.mime);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            if (codec != null) {
                codec.release();
            }
            return false;
        }
        mediaCodec = codec;
        encodeThread = new EncodeThread();
        encodeThread.start();
        return true;
    }

    /**
     * Encodes what is still queued, ends the stream and releases the codec.
     */
    public synchronized void stop() {
        if (encodeThread != null) {
            encodeThread.stopRequested = true;
            try {
                encodeThread.join();
            } catch (InterruptedException e) {
                Logger.error(TAG, Log.getStackTraceString(e));
            }
            encodeThread = null;
        }
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (RuntimeException e) {
                Logger.error(TAG, Log.getStackTraceString(e));
            }
            mediaCodec.release();
            mediaCodec = null;
        }
        frameQueue.clear();
        frameCount = 0;
    }

    private final class EncodeThread extends Thread {
        volatile boolean stopRequested;

        EncodeThread() {
            super("VideoEncoder");
        }

        @Override
        public void run() {
            MediaCodec codec = mediaCodec;
            while (true) {
                Frame frame = frameQueue.poll();
                if (frame == null) {
                    if (stopRequested) {
                        break;
                    }
                    drain(codec, false);
                    try {
                        sleep(5);
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                byte[] yuv = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                        ? LFGlJni.convertRGBA2I420(frame.data, frame.width, frame.height, width, height, false, 0)
                        : LFGlJni.convertRGBA2NV12(frame.data, frame.width, frame.height, width, height, false, 0);
                if (yuv != null) {
                    queueInput(codec, yuv, frame.pts, 0);
                }
                drain(codec, false);
            }
            queueInput(codec, null, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(codec, true);
        }
    }

    private void queueInput(MediaCodec codec, byte[] data, long pts, int flags) {
        try {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                return;
            }
            ByteBuffer input = codec.getInputBuffers()[index];
            input.clear();
            int size = 0;
            if (data != null) {
                size = Math.min(data.length, input.remaining());
                input.put(data, 0, size);
            }
            codec.queueInputBuffer(index, 0, size, pts, flags);
        } catch (IllegalStateException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Passes on what the codec has ready; with untilEnd it waits for the end-of-stream buffer
     * (at most about a second).
     */
    private void drain(MediaCodec codec, boolean untilEnd) {
        int idle = 0;
        try {
            while (true) {
                int index = codec.dequeueOutputBuffer(bufferInfo, untilEnd ? TIMEOUT_US : 0);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (listener != null) {
                        listener.onVideoFormatChange(codec.getOutputFormat());
                    }
                } else if (index >= 0) {
                    ByteBuffer output = codec.getOutputBuffers()[index];
                    if (listener != null) {
                        listener.onVideoEncode(output, bufferInfo);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!untilEnd || ++idle > 100) {
                        return;
                    }
                }
            }
        } catch (IllegalStateException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }
}
