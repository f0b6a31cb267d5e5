/*
 * Encodes GL-rendered frames through a MediaCodec input surface. start creates the codec from
 * VideoConfig, wraps its input Surface in an EGL window surface and starts the codec. drawFrame
 * makes that surface current so the caller's GL drawing lands in it, and encodeFrame stamps a
 * presentation time from ptsProvider and swaps buffers to submit the frame. DrainThread, which the
 * caller starts after the first successful start, pulls encoded output and hands it to listener.
 * stop signals end of stream, waits for the drain thread, then tears down the codec and EGL
 * objects so that start can build them again.
 */
package com.garbeto.media.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGLSurface;
import android.os.Build;
import android.view.Surface;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.opengl.EglCore;
import com.garbeto.media.opengl.GlConfig;
import com.garbeto.media.shortvideo.IPtsProvider;
import com.garbeto.media.videocodec.VideoCodecUtils;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class VideoEncoder2
{
    VideoConfig config;
    MediaCodec encoder;
    DrainThread drainThread;
    public IPtsProvider ptsProvider;
    private Surface inputSurface;
    private EGLSurface eglSurface;
    private EglCore eglHelper;
    public boolean paused;
    /**
     * A value of 1.0 or less passes every frame; above 1.0 it is truncated to an int, so 2.5
     * behaves like 2.
     */
    private float frameDivisor = 1.0F;
    /**
     * Counts frames only while a divisor above 1 is set; stop resets it so each recording starts a
     * fresh skip pattern.
     */
    private int frameCount = 0;
    public OnVideoEncodeListener listener;
    /**
     * Filled by dequeueOutputBuffer on the drain thread and read there right after, before the
     * next dequeue overwrites it.
     */
    MediaCodec.BufferInfo bufferInfo;
    
    public VideoEncoder2(VideoConfig videoConfiguration, float scale)
    {
        this.config = videoConfiguration;
        this.drainThread = new DrainThread();
        this.bufferInfo = new MediaCodec.BufferInfo();
        this.frameDivisor = scale;
    }
    
    // Pulls encoded output from the codec until the end-of-stream flag arrives
    final class DrainThread extends Thread
    {
        private DrainThread() {}
        
        public final void run()
        {
            // Output buffers are looked up by the index that dequeueOutputBuffer returns, so this
            // array has to match the codec's current set.
            ByteBuffer[] outputBuffers = VideoEncoder2.this.encoder.getOutputBuffers();
            for (;;)
            {
                // Waits up to 12000 microseconds for output before returning a status code instead
                // of an index.
                int index = VideoEncoder2.this.encoder.dequeueOutputBuffer(VideoEncoder2.this.bufferInfo, 12000L);
                if (index >= 0)
                {
                    ByteBuffer outputBuffer = outputBuffers[index];
                    // The listener runs before the buffer goes back to the codec, so it must
                    // finish with the buffer's contents before returning.
                    if (VideoEncoder2.this.listener != null) {
                        VideoEncoder2.this.listener.onVideoEncode(outputBuffer, VideoEncoder2.this.bufferInfo);
                    }
                    VideoEncoder2.this.encoder.releaseOutputBuffer(index, false);
                    // The buffer that carries the end-of-stream flag is still passed to the
                    // listener before the thread exits.
                    if ((VideoEncoder2.this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
                else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                {
                    MediaFormat mediaFormat = VideoEncoder2.this.encoder.getOutputFormat();
                    if (VideoEncoder2.this.listener != null) {
                        VideoEncoder2.this.listener.onVideoFormatChange(mediaFormat);
                    }
                }
                else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                {
                    // The cached array must be fetched again.
                    outputBuffers = VideoEncoder2.this.encoder.getOutputBuffers();
                }
                else
                {
                    // Reached on a try-again-later timeout or any other status; pausing 10 ms
                    // keeps the loop from spinning.
                    try
                    {
                        sleep(10L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Returns true only on the call that actually builds the codec; while the codec or EGL surface
     * exists, later calls return false and change nothing. RecorderRenderer relies on this to
     * start the drain thread exactly once.
     */
    public final synchronized boolean start()
    {
        boolean success = false;
        if ((encoder == null) && (eglSurface == null)) {
            try
            {
                this.encoder = VideoCodecUtils.createEncoder(this.config);
                this.inputSurface = this.encoder.createInputSurface();
                
                // The input surface must exist before the codec is started, so the EGL window
                // surface is built first and the codec started last.
                this.eglHelper = new EglCore(GlConfig.getInstance().glesVersion);
                this.eglSurface = this.eglHelper.createWindowSurface(this.inputSurface);
                
                this.encoder.start();
                
                success = true;
            }
            catch (Exception e)
            {
                // A partly built codec is released before the exception is rethrown. The EGL
                // objects created so far are not torn down here.
                if (this.encoder != null) {
                    this.encoder.release();
                }
                throw (RuntimeException) e;
            }
        }
        return success;
    }
    
    /**
     * Does nothing before start or after stop. ptsProvider must be set by then, since it is read
     * on every submitted frame.
     */
    public final synchronized void encodeFrame()
    {
        if (this.eglSurface != null)
        {
            this.eglHelper.setPresentationTime(this.eglSurface, this.ptsProvider.getPts() * 1000L);
            this.eglHelper.swapBuffers(this.eglSurface);
        }
    }
    
    /**
     * Example with a divisor of 2.0: frame 1 gives remainder 1 and is skipped, frame 2 gives 0 and
     * makes the surface current, frame 3 is skipped again. While paused the counter does not
     * advance.
     */
    public final synchronized void drawFrame()
    {
        if ((this.encoder != null) && (!this.paused) && (this.eglSurface != null))
        {
            // Only every n-th frame is passed on when a divisor above 1 is set
            if (this.frameDivisor > 1.0D)
            {
                this.frameCount += 1;
                if (this.frameCount % (int)this.frameDivisor != 0) {
                    return;
                }
            }
            this.eglHelper.makeCurrent(this.eglSurface);
        }
    }
    
    /**
     * The drain thread exits only after it sees end of stream, so signalling first and joining
     * before stop and release keeps it from touching a released codec.
     */
    public final synchronized void stop()
    {
        if (this.encoder != null)
        {
            this.encoder.signalEndOfInputStream();
            try
            {
                this.drainThread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            this.encoder.stop();
            this.encoder.release();
            this.encoder = null;
            // A finished thread cannot be started again, so the next recording gets a new one.
            this.drainThread = new DrainThread();
        }
        // The EGL surface and the EglCore are destroyed before the Surface they wrap is released.
        if (this.eglSurface != null)
        {
            this.eglHelper.destroySurface(this.eglSurface);
            this.eglHelper.release();
            this.inputSurface.release();
            this.eglSurface = null;
        }
        this.frameCount = 0;
    }
}
