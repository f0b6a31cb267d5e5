/*
 * Joins the video tracks of several files, in list order, into one MP4 file by decoding and
 * re-encoding them. Each file is decoded on a DecodeThread onto a SurfaceTexture. onVideoDecode
 * waits for that frame, draws it scaled to the output size into an EGL window surface over the
 * encoder's input surface, and stamps it with a time shifted past all earlier files. The encoder's
 * output format starts the muxer, and the encoder's output samples are written to it. The setters
 * must be called before start(); completion, progress and errors are posted to the main thread
 * through CombineListener.
 */
package com.garbeto.media.shortvideo.combine.varity;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLSurface;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.opengl.EglCore;
import com.garbeto.media.opengl.MatrixUtils;
import com.garbeto.media.opengl.ShaderFilter;
import com.garbeto.media.opengl.SurfaceTextureHolder;
import com.garbeto.media.shortvideo.transcode.Mp4VideoEncoder;
import com.garbeto.media.videocodec.VideoCodecUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Combines several video files into one MP4 file.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class MP4Combiner extends CombineConfig implements DecodeListener, Mp4VideoEncoder.EncoderListener {
    private int videoTrack = 0;
    private int currentIndex = 0;
    /**
     * Microseconds added to every timestamp of the current file. After each file it grows by that
     * file's last frame time plus one frame spacing.
     */
    private long timeOffset = 0;
    /**
     * Unshifted timestamp of the last rendered frame; frameDuration holds its distance from the
     * frame before it.
     */
    private long lastPts = 0;
    private long frameDuration = 0;

    private boolean started = false;
    private Mp4VideoEncoder videoEncoder;
    private MediaCodec encoder;
    private ShaderFilter renderer;

    private MediaMuxer muxer;
    private MediaFormat videoFormat;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private EGLSurface eglSurface;

    /**
     * the callback of combine progress
     */
    public interface CombineListener {

        void onProgress(int index, int percentage);

        void onFinish();

        void onError(int errorFlag);

    }

    public CombineListener listener;

    /**
     * Runs at most once per instance. It configures the encoder and the EGL surfaces, then queues
     * the first file; with an empty input list the encoder is finished right away.
     */
    public final void start() {
        if (started) {
            return;
        }
        started = true;
        int errorFlag = configureEncoder();
        if (errorFlag != 0) {
            onError(errorFlag);
            return;
        }
        if (decodeThread == null) {
            decodeThread = new DecodeThread(this);
        }
        decodeThread.listener = this;
        videoEncoder.setListener(this);

        // The decode thread must be started before startNextDecode, because its start() is what
        // creates decodeHandler.
        decodeThread.start();
        videoEncoder.start(false);
        boolean started = startNextDecode();
        if (!started) {
            videoEncoder.finish(false);
        }
    }

    /**
     * Frees the muxer, decoder texture, EGL surface and context, and the encoder input surface,
     * then quits the decode looper. Each field is nulled so that a repeated call skips it.
     */
    private void release() {
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
        if (textureRenderer != null) {
            // Its GL texture goes with the EGL context released below.
            textureRenderer.release();
            textureRenderer = null;
        }
        if (eglSurface != null) {
            eglCore.destroySurface(eglSurface);
            eglSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (decodeThread != null) {
            decodeThread.getLooper().quit();
            decodeThread = null;
        }
    }

    /**
     * Posts the file at currentIndex to the decode thread and returns true, or returns false once
     * every path has been used.
     */
    private boolean startNextDecode() {
        boolean available = true;
        if (currentIndex < inputPaths.size()) {
            Message message = decodeHandler.obtainMessage();
            message.what = DecodeThread.MSG_START;
            message.obj = inputPaths.get(currentIndex);
            decodeHandler.sendMessage(message);
        } else {
            available = false;
        }

        return available;
    }

    /**
     * Returns 0 on success, 3 when no encoder exists for the AVC format, or 1 when MediaMuxer
     * cannot open the output path. It builds the chain from the encoder input surface, through an
     * EGL window surface over it, to a SurfaceTextureHolder that gives the decoder a texture
     * target.
     */
    private int configureEncoder() {
        int errorFlag = 0;

        VideoConfig.Builder builder = new VideoConfig.Builder().setSize(width, height);
        builder.bitRate = bitRate;
        MediaFormat format = MediaCodecUtils.createAvcFormat(builder.build());

        String type = format.getString(MediaFormat.KEY_MIME);
        try {
            encoder = MediaCodec.createEncoderByType(type);
        } catch (IOException e) {
            e.printStackTrace();
            // encoder could not be created
            return 3;
        }
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        int frameCount = VideoCodecUtils.selectColorFormat();
        videoEncoder = new Mp4VideoEncoder(encoder);
        videoEncoder.frameCount = frameCount;
        // The input surface is requested after configure, as MediaCodec requires for surface
        // input.
        inputSurface = videoEncoder.codec.createInputSurface();

        eglCore = new EglCore();
        eglSurface = eglCore.createWindowSurface(inputSurface);

        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            // muxer could not be created
            return 1;
        }

        // The context must be current while the holder is built, because its texture belongs to
        // this context.
        eglCore.makeCurrent(eglSurface);
        textureRenderer = new SurfaceTextureHolder();
        textureRenderer.setFrameListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                synchronized (frameLock) {
                    // A second frame that arrives before onVideoDecode has cleared the flag throws
                    // an exception instead of being silently overwritten.
                    if (frameAvailable) {
                        throw new RuntimeException("frameAvailable already set, frame could be dropped");
                    }
                    frameAvailable = true;
                    frameLock.notifyAll();
                }
            }
        });
        eglCore.makeNothingCurrent();
        return errorFlag;
    }

    /**
     * Called on the decode thread for each rendered frame. It blocks until the frame has reached
     * the texture, draws it into the encoder's surface, and submits it with a shifted timestamp.
     */
    @Override
    public void onVideoDecode(MediaCodec.BufferInfo bufferInfo) {
        eglCore.makeCurrent(eglSurface);
        // The shader is created lazily here, so it is built on the decode thread while the EGL
        // context is current.
        if (renderer == null) {
            renderer = ShaderFilter.createExternalFilter();
            renderer.onInit();
        }

        float[] mvpMatrix = renderer.texMatrix;
        synchronized (frameLock) {
            // Waits in 500 ms slices until the callback sets the flag. Clearing the flag
            // afterwards means the next frame must signal again.
            while (!frameAvailable) {
                try {
                    frameLock.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            frameAvailable = false;
        }
        textureRenderer.getTransformMatrix(mvpMatrix);

        int rotatedWidth = sourceInfo.width;
        int rotatedHeight = sourceInfo.height;
        float[] matrix = MatrixUtils.identityMatrix();
        // For a rotation of 90 or 270 degrees the source dimensions are swapped before fitting;
        // for example, a 1920x1080 source rotated by 90 is fitted as 1080x1920.
        if (sourceInfo.rotation % 180 == 90) {
            rotatedWidth = sourceInfo.height;
            rotatedHeight = sourceInfo.width;
        }
        MatrixUtils.computeFitMatrix(matrix, 1, rotatedWidth, rotatedHeight, width, height);
        // Below Lollipop the rotation is added to the draw matrix here; from Lollipop on no extra
        // rotation is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Matrix.rotateM(matrix, 0, -sourceInfo.rotation, 0, 0, 1);
        }

        renderer.draw(width, height, textureRenderer.textureId, matrix);

        // The spacing and last timestamp come from the unshifted time, so onDecodeFinished works
        // on the file's own timeline.
        frameDuration = bufferInfo.presentationTimeUs - lastPts;
        lastPts = bufferInfo.presentationTimeUs;
        // The shifted time is written back into bufferInfo and passed to EGL multiplied by 1000.
        // For example, a frame at 40,000 µs with an offset of 10,000,000 becomes 10,040,000 µs.
        bufferInfo.presentationTimeUs += timeOffset;
        eglCore.setPresentationTime(eglSurface, bufferInfo.presentationTimeUs * 1000);
        eglCore.swapBuffers(eglSurface);
        eglCore.makeNothingCurrent();
    }

    /**
     * Runs on the decode thread at the end of each file. For example, a last frame at 9,960,000 µs
     * with 40,000 µs spacing adds 10,000,000 µs, so the next file's first frame at 0 lands one
     * frame after this file's last frame.
     */
    @Override
    public void onDecodeFinished(boolean isCanceled) {
        currentIndex++;
        timeOffset += lastPts + frameDuration;
        boolean started = !isCanceled && startNextDecode();
        if (!started) {
            // The encoder is finished after the last input is done or when decoding is cancelled.
            videoEncoder.finish(isCanceled);
        }
    }

    /**
     * Finishes the encoder as cancelled and frees the resources, then reports the error code on
     * the main thread.
     */
    @Override
    public void onError(final int errorFlag) {
        if (videoEncoder != null) {
            videoEncoder.finish(true);
        }
        release();

        Runnable error = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(errorFlag);
                }
            }
        };
        mainHandler.post(error);
    }

    /**
     * Posted to the main thread, so currentIndex is read when the runnable runs, not when it is
     * posted.
     */
    @Override
    public void onDecodeProgress(final int percentage) {
        Runnable progress = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(currentIndex, percentage);
                }
            }
        };
        mainHandler.post(progress);
    }

    public final void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    /**
     * Rounds down to a multiple of 16; for example, 1080 becomes 1072 and 720 stays 720.
     */
    public final void setWidth(int width) {
        width -= width % 16;
        this.width = width;
    }

    /**
     * Uses the same rounding as setWidth.
     */
    public final void setHeight(int height) {
        height -= height % 16;
        this.height = height;
    }

    public final void setInputPaths(List<String> inputPaths) {
        this.inputPaths = inputPaths;
    }

    public final void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * Synchronized with startMuxer, and buffers of size 0 are not written.
     */
    @Override
    public synchronized void onVideoData(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo.size > 0) {
            muxer.writeSampleData(videoTrack, data, bufferInfo);
        }
    }

    private synchronized void startMuxer() {
        videoTrack = muxer.addTrack(videoFormat);
        muxer.start();
    }

    /**
     * The encoder's output format adds the single video track and starts the muxer, which has to
     * happen before any sample is written.
     */
    @Override
    public void onVideoFormatChange(MediaFormat format) {
        videoFormat = format;
        startMuxer();
    }

    /**
     * Releases everything, then posts onFinish to the main thread.
     */
    @Override
    public void onEncodeFinished(boolean isCanceled) {
        release();
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        mainHandler.post(finish);
    }
}
