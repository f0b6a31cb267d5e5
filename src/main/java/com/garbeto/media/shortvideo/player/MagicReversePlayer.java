/*
 * Plays a media file backwards. A reverse video decoder hands each decoded frame to onVideoDecode,
 * which copies it into its own 2D texture and holds it in a pending list. At each group end the
 * list moves into a bounded queue that RenderThread drains, timing frames against a wall clock and
 * drawing them through a filter to the window Surface. Audio is decoded separately into an
 * AudioTrack, and optional background music loops in a MediaPlayer. Callers set the Surface and
 * data source, then call prepare() and start(), and playback begins at the first group end. One
 * EGL context is shared across threads under glLock.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.codec.FileUtils;
import com.garbeto.media.codec.Logger;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.constant.FilterType;
import com.garbeto.media.facade.effect.SpeedRamp;
import com.garbeto.media.facade.effect.TimeWarpSettings;
import com.garbeto.media.opengl.EglCore;
import com.garbeto.media.opengl.FilterRenderer;
import com.garbeto.media.opengl.MatrixUtils;
import com.garbeto.media.opengl.SurfaceTextureHolder;
import com.garbeto.media.opengl.TextureFilter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 反向视频播放器
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class MagicReversePlayer implements MagicVideoReverseDecoder.VideoDecodeListener,
        MagicAudioDecoder.AudioDecodeListener, MagicPlayer {
    /**
     * 播放状态
     */
    private enum State {
        /**
         * INIT until prepare() succeeds and PREPARE after prepare() or stop(). START lasts from
         * start() until the first group of frames is queued, then PLAY, and PAUSE holds between
         * pause() and resume().
         */
        INIT, PREPARE, START, PLAY, PAUSE
    }

    private State state = State.INIT;
    //video
    private String dataSourcePath;
    /**
     * Copies each frame from the decoder's external texture into a separate 2D texture, so frames
     * can be held and shown later in a different order.
     */
    private TextureFilter frameConverter;
    /**
     * Draws a queued texture to the window Surface at the render size, applying the lookup filter
     * bitmap.
     */
    private FilterRenderer frameRenderer;
    /**
     * Display size of the source, with width and height swapped for 90 or 270 degree rotation.
     */
    private int videoWidth, videoHeight;
    /**
     * Zero until setRenderSize; prepare() only passes them to the renderer when both are non-zero.
     */
    private int renderWidth, renderHeight;
    private EglCore eglCore;
    private EGLSurface eglSurface;
    private RenderThread renderThread;
    /**
     * Supplies the Surface the video codec decodes into and the external texture that
     * onVideoDecode latches frames from.
     */
    private SurfaceTextureHolder decodeSurfaceHolder;
    private MagicVideoReverseDecoder videoDecoder;
    private boolean hasVideo;
    /**
     * Filled by each updateTexImage call with the latest frame's texture transform, then used by
     * frameConverter when copying.
     */
    private final float[] transformMatrix = MatrixUtils.identityMatrix();
    /**
     * Serializes every use of the shared EGL context, since onVideoDecode, the render thread and
     * setFilterType each make it current on their own thread.
     */
    private ReentrantLock glLock = new ReentrantLock();
    /**
     * Kept so that a filter chosen before prepare() is applied when the renderer is created.
     */
    private Bitmap filterBitmap;
    //audio
    private MagicAudioDecoder audioDecoder;
    private AudioTrack audioTrack;
    /**
     * Stays 0 when the audio format has no duration.
     */
    private long audioDurationUs;
    private boolean hasAudio;
    private float audioVolume = 1.0f;
    /**
     * Reused copy buffer for decoded PCM, reallocated only when a buffer's size differs from the
     * last one.
     */
    private byte[] audioBytes;
    //bgMusic
    private boolean hasBgMusic;
    private String bgMusicPath;
    private long bgMusicStart, bgMusicEnd;
    private MediaPlayer bgMusicPlayer;
    //sync
    private final Object waitLock = new Object();
    /**
     * Wall-clock origin of the current timing segment; reset when playback begins, pauses and
     * resumes.
     */
    private long playStartNanos;
    /**
     * Video timestamp at which the current timing segment began, so a frame is due at
     * playStartNanos plus its timestamp minus this value.
     */
    private long playOffsetUs;
    /**
     * Timestamp of the frame most recently passed to waitForFrame, used as the new offset on pause
     * and resume.
     */
    private long currentFrameTimeUs;
    /**
     * Timestamp of the last audio buffer written. Earlier buffers are dropped, and this value
     * drives audio progress.
     */
    private long audioPositionUs;

    private long videoDurationUs;

    //==============================外部接口===========================
    private OnErrorListener errorListener;
    private OnCompleteListener completeListener;
    private OnProgressListener progressListener;

    public final void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public final void setOnCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    public final void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Returns milliseconds: the video track's duration when there is video, otherwise the audio
     * duration, which is 0 if the format gave none.
     */
    public final long getDuration() {
        return (hasVideo ? videoDurationUs : audioDurationUs) / 1000;
    }

    public final void pauseSeek(long seekTime){
        // 反向播放不支持seek
    }

    public final void setSpeed(float speed) {
        // 反向播放不支持变速
    }

    public final void setDataSource(String path) {
        dataSourcePath = path;
    }

    /**
     * Must be called before prepare(), which builds the EGL window surface from it.
     */
    public final void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Applied at once when the renderer exists; otherwise prepare() picks the values up.
     */
    public final void setRenderSize(int renderWidth, int renderHeight) {
        this.renderWidth = renderWidth;
        this.renderHeight = renderHeight;
        if (frameRenderer != null) {
            frameRenderer.setOutputSize(this.renderWidth, this.renderHeight);
        }
    }

    /**
     * 视频播放失败回调码
     */
    private int errorCode = 0;

    /**
     * Error codes set here are reported by start(): 1 when neither track is found, 2 when the
     * video decoder can't be created, 3 when the audio decoder fails. On these early returns the
     * state is left unchanged.
     */
    public final synchronized void prepare() {
        // Clears the results of any earlier call so they are recomputed for the current source.
        errorCode = 0;
        hasAudio = false;
        hasVideo = false;

        // Audio and video each get their own extractor, so each decoder reads and advances its own
        // track position.
        MediaExtractor audioExtractor = null;
        int audioTrack = -1;
        try {
            audioExtractor = MediaCodecUtils.createExtractor(dataSourcePath);
            audioTrack = MediaCodecUtils.selectAudioTrack(audioExtractor);
            if (audioTrack != -1) {
                hasAudio = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取视频的信息
        MediaExtractor videoExtractor = null;
        int videoTrack = -1;
        try {
            videoExtractor = MediaCodecUtils.createExtractor(dataSourcePath);
            videoTrack = MediaCodecUtils.selectVideoTrack(videoExtractor);
            if (videoTrack != -1) {
                hasVideo = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //音轨，视轨都没有数据
        if (audioTrack == -1 && videoTrack == -1) {
            errorCode = 1;
            return;
        }
        //构造视频解码器
        if (hasVideo) {
            //构造采集最终输出显示的surface，解码要解码到此Surface
            MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrack);
            videoWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
            videoHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                int rotation = videoFormat.getInteger(MediaFormat.KEY_ROTATION);
                // Rotated sources report their stored dimensions; for example, a 1920x1080 track
                // with rotation 90 becomes 1080 wide and 1920 high for rendering.
                if (rotation == 90 || rotation == 270) {
                    videoWidth = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    videoHeight = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                }
            }
            videoDurationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);
            // The context is current on this thread only while the GL objects below are created.
            eglCore = new EglCore();
            eglSurface = eglCore.createWindowSurface(surface);
            eglCore.makeCurrent(eglSurface);
            decodeSurfaceHolder = new SurfaceTextureHolder();
            String mimeType = videoFormat.getString(MediaFormat.KEY_MIME);
            MediaCodec videoCodec;
            try {
                videoCodec = MediaCodec.createDecoderByType(mimeType);
            } catch (IOException e) {
                e.printStackTrace();
                errorCode = 2;
                return;
            }
            // Decoded frames go to the holder's Surface rather than to byte buffers, so they
            // arrive as an external texture.
            videoCodec.configure(videoFormat, decodeSurfaceHolder.surface, null, 0);
            frameRenderer = new FilterRenderer();
            frameRenderer.setInputSize(videoWidth, videoHeight);
            if (renderWidth != 0 && renderHeight != 0){
                frameRenderer.setOutputSize(renderWidth, renderHeight);
            }
            frameRenderer.setFilterBitmap(filterBitmap);
            frameRenderer.init();
            frameConverter = new TextureFilter();
            // Reads from the decoder's external texture and outputs at the source size.
            frameConverter.inputTextureId = decodeSurfaceHolder.textureId;
            frameConverter.setSize(videoWidth, videoHeight);
            // Leaves the context unbound so onVideoDecode and the render thread, running on other
            // threads, can make it current.
            eglCore.makeNothingCurrent();
            videoDecoder = new MagicVideoReverseDecoder(videoExtractor, videoCodec, videoDurationUs);
            videoDecoder.listener = this;
        }
        if (hasAudio) {
            MediaFormat audioFormat = audioExtractor.getTrackFormat(audioTrack);
            if (audioFormat.containsKey(MediaFormat.KEY_DURATION)) {
                audioDurationUs = audioFormat.getLong(MediaFormat.KEY_DURATION);
            } else {
                Logger.error("MagicReversePlayer", "no audio duration!");
            }
            //构造音频解码器
            String mimeType = audioFormat.getString(MediaFormat.KEY_MIME);
            MediaCodec audioCodec;
            try {
                audioCodec = MediaCodec.createDecoderByType(mimeType);
                // No output Surface is given, because audio is decoded to byte buffers for the
                // AudioTrack.
                audioCodec.configure(audioFormat, null, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = 3;
                return;
            }
            int audioSampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Creates the AudioTrack without playing it; onVideoGopEnd starts it.
            configureAudioTrack(channelCount, audioSampleRate);
            audioDecoder = new MagicAudioDecoder(audioExtractor, audioCodec);
            audioDecoder.listener = this;
        }
        // Background music is only set up here, so setBgMusic must come before prepare(). A
        // failure is only printed, and prepare still completes.
        if (hasBgMusic) {
            bgMusicPlayer = new MediaPlayer();
            try {
                bgMusicPlayer.setLooping(true);
                bgMusicPlayer.setDataSource(bgMusicPath);
                // Uses the volume saved by setMusicVolume.
                bgMusicPlayer.setVolume(musicVolume, musicVolume);
                bgMusicPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //状态更新为准备完成
        state = State.PREPARE;
    }

    /**
     * Byte size of each AudioTrack write chunk and of the track's buffer.
     */
    private int audioBufferSize;

    private void configureAudioTrack(int channelCount, int sampleRate) {
        // Channel counts other than 1 or 2 fall back to mono.
        int channel = AudioFormat.CHANNEL_OUT_MONO;
        switch (channelCount) {
            case 1:
                channel = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                channel = AudioFormat.CHANNEL_OUT_STEREO;
                break;
        }
        // The rate used to size the buffer is at least 44100 Hz, while the track itself is opened
        // at the source rate.
        int rateInHz = 44100;
        if (sampleRate > rateInHz) {
            rateInHz = sampleRate;
        }
        audioBufferSize = AudioTrack.getMinBufferSize(rateInHz, channel, AudioFormat.ENCODING_PCM_16BIT);
        if (audioBufferSize <= 0) {
            // Falls back to 100 ms of 16-bit PCM; for example, 48000 Hz stereo gives 48000 * 2 * 2
            // * 100 / 1000 = 19200 bytes.
            audioBufferSize = rateInHz * channelCount * 2 * 100 / 1000;
        }
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channel,
                AudioFormat.ENCODING_PCM_16BIT, audioBufferSize, AudioTrack.MODE_STREAM);
        // Reapplies the saved volume, which matters when the track is rebuilt after a format
        // change.
        audioTrack.setStereoVolume(audioVolume,audioVolume);
    }

    /**
     * Called with each decoded audio buffer; copies its bytes out, writes them to the track in
     * chunks and reports progress.
     */
    public void onAudioDecode(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Drops any buffer timed before the last one written, so the audio position only moves
        // forward.
        if (info.presentationTimeUs < audioPositionUs) return;
        // Restricts the buffer to its valid region before copying.
        buffer.position(info.offset);
        buffer.limit(info.offset + info.size);
        if (audioBytes == null || audioBytes.length != info.size) {
            audioBytes = new byte[info.size];
        }
        buffer.get(audioBytes);
        int offset = 0;
        int audioSize = audioBytes.length;
        int minBuffer;
        // Writes in chunks of at most audioBufferSize; for example, 10000 bytes with a 4096-byte
        // buffer go out as 4096, 4096 and 1808.
        do {
            if (audioSize > audioBufferSize) {
                minBuffer = audioBufferSize;
            } else {
                minBuffer = audioSize;
            }
            // Once the track is stopped, chunks are skipped, but the loop still runs to the end.
            if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                audioTrack.write(audioBytes, offset, minBuffer);
            }
            offset += minBuffer;
            audioSize -= minBuffer;
        } while (audioSize > 0);
        audioPositionUs = info.presentationTimeUs;
        if (progressListener != null) {
            // Progress is measured against the video duration; for example, audio at 2 s of a 10 s
            // video reports 0.8.
            double progress = 1 - ((double)audioPositionUs / videoDurationUs);
            progressListener.onProgress(progress);
        }
    }

    /**
     * Completion is reported from audio when there is an audio track; onVideoFinish covers the
     * video-only case.
     */
    public void onAudioDecodeFinished(boolean loop) {
        if (hasAudio && completeListener != null) {
            completeListener.onComplete();
        }
    }

    /**
     * A changed output format replaces the AudioTrack with one matching the new rate and channel
     * count and starts it playing. Errors from the old track are only logged.
     */
    public void onAudioFormatChanged(MediaFormat format) {
        int audioSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        if (audioTrack != null) {
            try {
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception e) {
                Logger.error("MagicReversePlayer", "error:" + Log.getStackTraceString(e));
            }
        }
        configureAudioTrack(channelCount, audioSampleRate);
        if (audioTrack != null) {
            try {
                audioTrack.play();
            } catch (Exception e) {
                Logger.error("MagicReversePlayer", "error:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Runs for each decoded frame. Under glLock it latches the frame into the external texture,
     * copies it into a 2D texture, and records that texture's id with the timestamp.
     */
    public void onVideoDecode(long presentationTimeUs) {
        if (frameConverter != null) {
            glLock.lock();
            eglCore.makeCurrent(eglSurface);
            decodeSurfaceHolder.updateTexImage(transformMatrix);
            int textureId = frameConverter.drawToTexture(transformMatrix);
            eglCore.makeNothingCurrent();
            glLock.unlock();
            FrameInfo info = new FrameInfo();
            info.timestampUs = presentationTimeUs;
            info.textureId = textureId;
            // Prepending keeps the pending list in the reverse of the order in which frames
            // arrived, so onVideoGopEnd queues each group last-decoded first.
            pendingFrames.add(0, info);
        }
    }

    /**
     * Called after each group of frames is decoded. The first call after start() begins playback
     * and resets the clocks, and every call moves the pending frames into the render queue.
     */
    public void onVideoGopEnd() {
        if (state == State.START) {
            if (hasAudio) {
                if (audioDecoder != null){
                    audioDecoder.start();
                }
                if (audioTrack != null){
                    audioTrack.play();
                }
            }
            if (hasBgMusic && bgMusicPlayer != null){
                bgMusicPlayer.start();
                // bgMusicStart is in milliseconds and is narrowed to int for seekTo.
                bgMusicPlayer.seekTo((int)bgMusicStart);
            }
            state = State.PLAY;
            // Frame timing starts now, at video offset 0 and audio position 0.
            playStartNanos = System.nanoTime();
            playOffsetUs = 0;
            audioPositionUs = 0;
        }
        for (FrameInfo info : pendingFrames) {
            try {
                // put blocks while the queue holds 50 frames, so decoding waits for rendering; an
                // interrupt abandons the rest of the group.
                frameQueue.put(info);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        pendingFrames.clear();
    }

    /**
     * Completion comes from video only when there is no audio track.
     */
    public void onVideoFinish() {
        if (!hasAudio && completeListener != null) {
            completeListener.onComplete();
        }
    }

    /**
     * Waits until a frame is due and returns whether it should still be shown. For example, a
     * frame at 500000 us with offset 0 and 300 ms elapsed waits 200 ms, while 600 ms elapsed gives
     * -100 ms and the frame is skipped.
     */
    private boolean waitForFrame(long presentationTimeUs) throws InterruptedException {
        boolean show = true;
        currentFrameTimeUs = presentationTimeUs;
        long nowNanos = System.nanoTime();
        // Sleep until it's time to show the next frame.
        long frameOffsetUs = presentationTimeUs - playOffsetUs; // 视频时间相对播放开始时间的差值
        long sleepTimeMs = (frameOffsetUs
                - (nowNanos - playStartNanos) / 1000) / 1000; // 减去已播放的时间（微秒），再转换为毫秒

        // A frame exactly at the segment offset, such as the first one after a reset, is shown at
        // once. Division truncates toward zero, so anything from 999 us late to 999 us early also
        // gives 0 and is shown immediately.
        if (frameOffsetUs != 0) {
            if (sleepTimeMs < 0) {
                // 帧已经晚了，不显示
                show = false;
            } else if (sleepTimeMs != 0) {
                synchronized (waitLock) {
                    // A timed wait on this private lock works as an interruptible sleep; the
                    // interrupt from stopDecode ends it early with InterruptedException.
                    waitLock.wait(sleepTimeMs);
                }
            }
        }
        return show;
    }


    /**
     * 开始播放
     */
    public final synchronized void start() {
        // A failed prepare() is reported here with its code, not from prepare() itself.
        if (errorCode != 0) {
            //准备失败
            if (errorListener != null) {
                errorListener.onError(errorCode);
            }
            return;
        }
        // Code 4 means start() was called in a state other than PREPARE, for example twice in a
        // row.
        if (state != State.PREPARE) {
            if (errorListener != null) {
                errorListener.onError(4);
            }
            return;
        }
        if (hasVideo) {
            if (videoDecoder != null){
                // The decoder's codec and thread are started only once; running records that this
                // has already happened.
                if (!videoDecoder.running) {
                    videoDecoder.running = true;
                    videoDecoder.codec.start();
                    videoDecoder.decodeThread.start();
                }
            }
            // Any earlier render thread is told to stop before a new one replaces it.
            if (renderThread != null){
                renderThread.stopDecode();
            }
            renderThread = new RenderThread();
            renderThread.start();
        }
        //状态更新为开始播放
        state = State.START;
    }

    /**
     * 暂停播放
     */
    public final synchronized void pause() {
        // Only a playing player pauses; in START, before the first group is queued, the call does
        // nothing.
        if (state == State.PLAY) {
            if (hasAudio) {
                if (audioDecoder != null) {
                    audioDecoder.pause();
                }
                if (audioTrack != null) {
                    audioTrack.pause();
                    // Flushing discards PCM that was written but not yet played.
                    audioTrack.flush();
                }
            }
            if (hasVideo) {
                if (videoDecoder != null) {
                    videoDecoder.pause();
                }
                if (renderThread != null) {
                    RenderThread thread = renderThread;
                    // The render thread checks this flag only at the top of its loop, so a frame
                    // it has already taken may still be shown.
                    synchronized (thread.paused) {
                        thread.paused.set(true);
                    }
                }
                // Starting the timing segment at the last shown frame keeps frame timing
                // continuous across the pause; resume() resets it again.
                playStartNanos = System.nanoTime();
                playOffsetUs = currentFrameTimeUs;
            }
            if (hasBgMusic && bgMusicPlayer != null) {
                bgMusicPlayer.pause();
            }
            //状态更新为暂停
            state = State.PAUSE;
        }
    }

    /**
     * 恢复播放
     */
    public final synchronized void resume() {
        // Only a paused player resumes. The render thread is woken by notifyAll on the same
        // monitor it waits on.
        if (state == State.PAUSE) {
            if (hasAudio) {
                if (audioDecoder != null) {
                    audioDecoder.resume();
                }
                if (audioTrack != null) {
                    audioTrack.play();
                }
            }
            if (hasVideo) {
                // The wall clock restarts so the pause isn't counted as lateness; otherwise a 5 s
                // pause would make every later frame look 5 s late and be skipped.
                playStartNanos = System.nanoTime();
                playOffsetUs = currentFrameTimeUs;
                if (videoDecoder != null) {
                    videoDecoder.resume();
                }
                if (renderThread != null) {
                    RenderThread thread = renderThread;
                    synchronized (thread.paused) {
                        thread.paused.set(false);
                        thread.paused.notifyAll();
                    }
                }
            }
            if (hasBgMusic && bgMusicPlayer != null) {
                bgMusicPlayer.start();
            }
            //状态更新为播放
            state = State.PLAY;
        }
    }

    /**
     * 停止播放
     */
    public final synchronized void stop() {
        // Stopping works from START, PLAY or PAUSE and returns the player to PREPARE.
        if (state == State.PLAY || state == State.PAUSE || state == State.START) {
            if (hasAudio) {
                if (audioDecoder != null) {
                    audioDecoder.stop();
                }
                if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.stop();
                }
            }
            if (hasVideo) {
                if (videoDecoder != null) {
                    // The listener is cleared first so the decoder makes no more callbacks into
                    // this player while it shuts down.
                    videoDecoder.listener = null;
                    videoDecoder.stop();
                }
                if (renderThread != null) {
                    // The interrupt wakes the render thread from take or a frame wait. join waits
                    // until it has left the GL context, before this thread makes the context
                    // current.
                    renderThread.stopDecode();
                    try {
                        renderThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                //处理队列，释放纹理
                if (frameQueue.size() > 0) {
                    eglCore.makeCurrent(eglSurface);
                    FrameInfo info = frameQueue.poll();
                    while (info != null) {
                        int texture = info.textureId;
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                        info = frameQueue.poll();
                    }
                    eglCore.makeNothingCurrent();
                }
            }
            if (hasBgMusic && bgMusicPlayer != null) {
                bgMusicPlayer.stop();
                // A stopped MediaPlayer starts again only after another prepare.
                try {
                    bgMusicPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //状态回到准备完成
            state = State.PREPARE;
        }
    }

    /**
     * 释放播放器
     */
    public final synchronized void release() {
        // stop() brings any active player back to PREPARE first, so only a player that reached
        // PREPARE releases anything. After a failed prepare() the state is still INIT and this
        // block is skipped.
        stop();
        if (state == State.PREPARE) {
            if (hasAudio) {
                if (audioTrack != null) {
                    audioTrack.release();
                }
            }
            if (hasVideo) {
                if (eglSurface != null) {
                    // The window surface is destroyed before the EGL core it belongs to.
                    eglCore.destroySurface(eglSurface);
                    eglCore.release();
                }
                if (decodeSurfaceHolder != null) {
                    decodeSurfaceHolder.release();
                }
                if(frameConverter != null){
                    frameConverter.release();
                }
            }
            if (hasBgMusic && bgMusicPlayer != null) {
                bgMusicPlayer.release();
            }
            // Back to INIT, so prepare() must run again before start() will succeed.
            state = State.INIT;
        }
    }

    public void setNoneEffect() {
        // 反向播放不支持特效
    }

    public void setSlowEffect(SpeedRamp effect) {
        // 反向播放不支持慢动作
    }

    /**
     * No effect is ever stored, so the effect getters always return null.
     */
    public SpeedRamp getSlowEffect() {
        return null;
    }

    public void setRepeatEffect(TimeWarpSettings effect) {
        // 反向播放不支持重复播放
    }

    public TimeWarpSettings getRepeatEffect() {
        return null;
    }

    /**
     * Loads the filter's lookup bitmap, or clears it for NONE, and applies it at once under glLock
     * when the renderer exists. Before prepare() it is only stored, for prepare() to use.
     */
    public void setFilterType(Context context, FilterType filterType) {
        if (filterType != FilterType.NONE){
            filterBitmap = FileUtils.readAssetBitmap(context, filterType.lookupPath);
        } else {
            filterBitmap = null;
        }
        if (frameRenderer != null){
            glLock.lock();
            eglCore.makeCurrent(eglSurface);
            frameRenderer.setFilterBitmap(filterBitmap);
            eglCore.makeNothingCurrent();
            glLock.unlock();
        }
    }

    /**
     * Takes effect only at the next prepare(), which creates the music player. A null path turns
     * music off and releases any existing player immediately.
     */
    public void setBgMusic(String musicPath, long startTimeMs, long endTimeMs) {
        if (musicPath != null) {
            hasBgMusic = true;
            bgMusicPath = musicPath;
            bgMusicStart = startTimeMs;
            bgMusicEnd = endTimeMs;
        } else {
            hasBgMusic = false;
            bgMusicPath = null;
            if (bgMusicPlayer != null) {
                bgMusicPlayer.release();
                bgMusicPlayer = null;
            }
        }
    }

    /**
     * Stored so that a track rebuilt by onAudioFormatChanged keeps the volume.
     */
    public void setVolume(float volume) {
        audioVolume = volume;
        if (audioTrack != null) {
            audioTrack.setStereoVolume(volume, volume);
        }
    }

    private float musicVolume = 1.0f;

    /**
     * Stored for prepare() and applied at once to an existing music player.
     */
    public void setMusicVolume(float volume) {
        musicVolume = volume;
        if (bgMusicPlayer != null){
            bgMusicPlayer.setVolume(volume, volume);
        }
    }
    //===========================内部==============================
    private LinkedBlockingQueue<FrameInfo> frameQueue = new LinkedBlockingQueue<>(50);
    /**
     * Frames of the group being decoded, held until onVideoGopEnd. Only onVideoDecode and
     * onVideoGopEnd touch this list.
     */
    private LinkedList<FrameInfo> pendingFrames = new LinkedList<>();
    /**
     * Output window set by setSurface.
     */
    private Surface surface;

    /**
     * One decoded frame: its presentation time and the 2D texture that holds its pixels.
     */
    private final class FrameInfo {
        long timestampUs;
        int textureId;
    }

    /**
     * Draws queued frames at their due times until stopDecode is called or the thread is
     * interrupted.
     */
    private final class RenderThread extends Thread {

        private volatile boolean running = true;
        /**
         * Also serves as the monitor that pause() and resume() synchronize on and that this thread
         * waits on.
         */
        final AtomicBoolean paused = new AtomicBoolean();

        @Override
        public final void run() {
            while (running) {
                try {
                    //控制视频解码的暂停
                    synchronized (paused) {
                        if (paused.get()) {
                            try {
                                // An interrupt here falls through to the next loop pass, where
                                // running is checked again.
                                paused.wait();
                            } catch (InterruptedException e) {
                                // 被中断后继续循环，重新检查running
                            }
                        }
                    }
                    // Blocks until onVideoGopEnd queues a frame. An interrupt from stopDecode
                    // lands in the outer catch and ends the thread.
                    FrameInfo info = frameQueue.take();
                    long presentationTimeUs = info.timestampUs;
                    int textureId = info.textureId;
                    boolean access = waitForFrame(presentationTimeUs);
                    //绘制并显示画面
                    glLock.lock();
                    eglCore.makeCurrent(eglSurface);
                    if (access) {
                        frameRenderer.textureId = (textureId);
                        frameRenderer.draw();
                        // EGL takes nanoseconds, hence the factor of 1000.
                        eglCore.setPresentationTime(eglSurface, presentationTimeUs * 1000);
                        eglCore.swapBuffers(eglSurface);
                    }
                    //纹理交还复用
                    synchronized (frameConverter.freeTextures) {
                        frameConverter.freeTextures.add(textureId);
                    }
                    //还原
                    eglCore.makeNothingCurrent();
                    glLock.unlock();
                    if (!hasAudio && progressListener != null) {
                        // Without audio, progress follows the frame time; for example, a frame at
                        // 2.5 s of 10 s reports 0.25.
                        double progress = (double)presentationTimeUs / videoDurationUs;
                        progressListener.onProgress(progress);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        /**
         * Clears running and interrupts the thread, so a blocked take or wait returns at once.
         */
        public void stopDecode() {
            running = false;
            this.interrupt();
        }
    }

    /**
     * Notified when decoding finishes: from audio when there is an audio track, otherwise from
     * video.
     */
    public interface OnCompleteListener {

        public void onComplete();
    }
}
