/*
 * Plays a media file by decoding its audio and video tracks through separate decoder objects. Each
 * decoded video frame goes through an external-texture pass and a lookup-filter pass onto an EGL
 * window surface, and decoded PCM goes to an AudioTrack, optionally through SoundTouch for speed,
 * pitch and rate. Calls run prepare, start, pause/resume or stop, then release; the private State
 * enum gates each step, and start reports prepare's errorCode to the error listener. Video frames
 * are paced by a wall clock anchored at startNanoTime and baseTimeUs, or against audioPositionUs
 * when speed is not 1, and slow-motion or repeat effects remap frame times first. The decoder
 * listeners share the timing fields, seekLock, seekPending and glLock with the caller-side seek,
 * effect and filter methods, and a looping MediaPlayer adds optional background music.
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
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.codec.ConfigManager;
import com.garbeto.media.codec.FileUtils;
import com.garbeto.media.codec.Logger;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.constant.FilterType;
import com.garbeto.media.device.DeviceModels;
import com.garbeto.media.facade.effect.SpeedRamp;
import com.garbeto.media.facade.effect.TimeWarpSettings;
import com.garbeto.media.opengl.EglCore;
import com.garbeto.media.opengl.ExternalTextureFilter;
import com.garbeto.media.opengl.FilterRenderer;
import com.garbeto.media.opengl.MatrixUtils;
import com.garbeto.media.opengl.SurfaceTextureHolder;
import com.garbeto.media.shortvideo.audio.SoundTouch;
import com.garbeto.media.shortvideo.metadata.MediaInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class MagicNormalPlayer implements MagicPlayer {

    // True if audio stream is available.
    private boolean hasAudio;
    // True if video stream is available.
    private boolean hasVideo;

    /**
     * Zero means prepare succeeded. Prepare sets 1 when neither track is found, 2 when the video
     * decoder cannot be created and 3 when the audio decoder fails. Start forwards this value to
     * the error listener, and sends 4 instead when it is called outside PREPARE.
     */
    private int errorCode = 0;

    //filter
    private FilterRenderer filterRenderer;
    /**
     * Output size for the filter pass; zero means not set, and prepare then leaves the
     * FilterRenderer output size untouched.
     */
    private int renderWidth;
    private int renderHeight;
    /**
     * Kept so that prepare can hand the lookup image to a FilterRenderer created after
     * setFilterType; null for FilterType.NONE.
     */
    private Bitmap filterBitmap;

    // Synchronization between the player threads and the caller.
    private final Object seekLock = new Object();
    /**
     * Serializes use of the single EGL context. The render callback and setFilterType each make it
     * current on their own thread, so both hold this lock from makeCurrent to makeNothingCurrent.
     */
    private ReentrantLock glLock = new ReentrantLock();
    /**
     * Set by pauseSeek and cleared by the video callback on the next decoded frame, or when
     * decoding finishes. Its monitor doubles as the wait/notify object that lets pauseSeek block
     * for that frame.
     */
    private final AtomicBoolean seekPending = new AtomicBoolean(false);

    private String dataSourcePath;
    private OnErrorListener errorListener;
    private Surface surface;
    /**
     * Stays INIT when prepare returns early with an error code, which makes start report that
     * code.
     */
    private State state = State.INIT;
    private MagicAudioDecoder audioDecoder;
    private MagicVideoNormalDecoder videoDecoder;
    // Rendering.
    private EglCore eglCore;
    private EGLSurface eglSurface;
    /**
     * Its surface is the video decoder's output, so decoded frames arrive as an external texture
     * that glRenderer samples.
     */
    private SurfaceTextureHolder inputTexture;
    private ExternalTextureFilter glRenderer;
    /**
     * Refilled by updateTexImage for each frame and passed on to glRenderer.draw.
     */
    private final float[] transformMatrix = MatrixUtils.identityMatrix();

    // Video timing.
    private long videoPositionUs;
    /**
     * Clock anchor shared by pacing and seeking: a frame with mapped time t is due once (t -
     * baseTimeUs) microseconds have passed since startNanoTime. Start, resume and every seek reset
     * both values together.
     */
    private long baseTimeUs;
    private long startNanoTime;
    /**
     * Taken from the track format or from MediaInfo. It also serves as the denominator for
     * progress reports, including those driven by audio.
     */
    private long videoDurationUs;

    // Audio timing.
    private long audioPositionUs;
    /**
     * Read only by getDuration, and only when there is no video track.
     */
    private long audioDurationUs;

    //BgMusic
    private boolean hasBgMusic;
    private MediaPlayer bgMusicPlayer;
    /**
     * Offset in the music file that lines up with playback position 0; each rewind of the music
     * seeks back to it.
     */
    private long bgMusicStartMs;
    private long bgMusicEndMs;
    //背景音乐路径
    private String bgMusicPath;

    //Audio & Pitch
    private float audioVolume = 1.0f;
    private float musicVolume = 1.0f;
    /**
     * When speed, pitch and rate are all 1.0, PCM is written straight to the AudioTrack; otherwise
     * it is routed through SoundTouch.
     */
    private float playSpeed = 1.0f;
    private float pitch = 1.0f;
    private float rate = 1.0f;

    // Effects.
    private SpeedRamp slowEffect;
    /**
     * The slow and repeat effects exclude each other. Each setter clears the other, and
     * syncVideoFrame checks slowEffect first.
     */
    private TimeWarpSettings repeatEffect;

    private AudioTrack audioTrack;
    /**
     * AudioTrack buffer size in bytes. It is also the chunk size for direct writes and the size of
     * soundTouchBuffer.
     */
    private int audioBufferSize;
    /**
     * Reused across audio callbacks and reallocated only when a frame's byte size changes.
     */
    private byte[] audioBytes;
    private byte[] soundTouchBuffer;
    private SoundTouch soundTouch;
    private MagicReversePlayer.OnCompleteListener completeListener;
    private MagicPlayer.OnProgressListener progressListener;

    @Override
    public final void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public final void setDataSource(String dataSource) {
        dataSourcePath = dataSource;
    }

    @Override
    public final void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public final void setRenderSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
        if (filterRenderer != null) {
            filterRenderer.setOutputSize(renderWidth, renderHeight);
        }
    }

    /**
     * Seeks while paused. The video decoder is flagged to seek and to deliver one frame while
     * paused, and the caller blocks until onVideoDecode shows that frame or 500 ms pass. Audio and
     * music are seeked after that. The music position is bgMusicStartMs plus the position in ms: a
     * start of 2000 ms and a position of 3,500,000 us give 5500 ms.
     */
    @Override
    public final void pauseSeek(long positionUs) {
        // Seek video frame position.
        if (hasVideo && videoDecoder != null) {
            // The flags are written under the decoder's lock, and resumeCondition is signalled, so
            // a decode thread waiting on that condition sees all of them together.
            videoDecoder.lock.lock();
            videoDecoder.inputEndOfStream = false;
            videoDecoder.seekTimeUs = positionUs;
            videoDecoder.seekRequested = true;
            videoDecoder.paused = true;
            videoDecoder.awaitingSeekFrame = true;
            videoDecoder.resumeCondition.signal();
            videoDecoder.lock.unlock();

            // wait releases the seekPending monitor, so onVideoDecode can enter it, clear the flag
            // and notify. A timeout or an interrupt just ends the wait.
            synchronized (seekPending) {
                seekPending.set(true);
                try {
                    seekPending.wait(500);
                } catch (InterruptedException e) {
                    // Do nothing
                }
            }
        }
        if (hasAudio && audioDecoder != null) {
            try {
                audioDecoder.seekTo(positionUs);
                audioPositionUs = positionUs;
            } catch (Throwable e) {
                Logger.error("MagicPlayer", Log.getStackTraceString(e));
            }
        }
        if (hasBgMusic && bgMusicPlayer != null) {
            bgMusicPlayer.seekTo((int) (bgMusicStartMs + positionUs / 1000));
        }
    }

    @Override
    public final void setOnCompleteListener(
            MagicReversePlayer.OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public void setOnProgressListener(MagicPlayer.OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public long getDuration() {
        // Returns milliseconds, preferring the video duration when a video track exists.
        return (hasVideo ? videoDurationUs : audioDurationUs) / 1000;
    }

    @Override
    public final synchronized void prepare() {
        errorCode = 0;
        hasAudio = false;
        hasVideo = false;
        int audioTrackIndex = -1;
        int videoTrackIndex = -1;
        MediaExtractor audioExtractor = null;
        MediaExtractor videoExtractor = null;
        try {
            // A failure to open or select a track only leaves that track's flag false; an error
            // code results only when both tracks are missing.
            audioExtractor = MediaCodecUtils.createExtractor(dataSourcePath);
            audioTrackIndex = MediaCodecUtils.selectAudioTrack(audioExtractor);
            if (audioTrackIndex != -1) {
                hasAudio = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            videoExtractor = MediaCodecUtils.createExtractor(dataSourcePath);
            videoTrackIndex = MediaCodecUtils.selectVideoTrack(videoExtractor);
            if (videoTrackIndex != -1) {
                hasVideo = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 没有视频也没有音频流时，通知错误
        if (audioTrackIndex == -1 && videoTrackIndex == -1) {
            // Returning here leaves state at INIT, so a later start reports code 1 instead of
            // playing.
            errorCode = 1;
            return;
        }

        // 有视频时配置视频解码器
        if (hasVideo) {
            MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrackIndex);
            int videoWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
            int videoHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // Swap the dimensions for a 90 or 270 degree rotation.
            if (videoFormat.containsKey("rotation-degrees")) {
                int rotationDegrees = videoFormat.getInteger("rotation-degrees");
                if (rotationDegrees == 90 || rotationDegrees == 270) {
                    videoHeight = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                    videoWidth = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                }
            }
            if (videoFormat.containsKey("durationUs")) {
                videoDurationUs = videoFormat.getLong("durationUs");
            } else {
                try {
                    // Fallback when the format has no duration. If this fails too, videoDurationUs
                    // keeps its previous value, which is 0 on a first prepare.
                    MediaInfo mediaInfo = new MediaInfo(dataSourcePath, false);
                    videoDurationUs = mediaInfo.duration;
                } catch (Exception e) {
                    Logger.error("MagicPlayer", "error:" + Log.getStackTraceString(e));
                }
            }
            // The context is current on the preparing thread only while GL objects are built;
            // makeNothingCurrent below frees it so the render callback can make it current.
            eglCore = new EglCore();
            Log.i("MagicPlayer", "mSurface is null:" + (surface == null));
            eglSurface = eglCore.createWindowSurface(surface);
            eglCore.makeCurrent(eglSurface);
            inputTexture = new SurfaceTextureHolder();

            String mime = videoFormat.getString(MediaFormat.KEY_MIME);
            MediaCodec videoCodec;
            try {
                videoCodec = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
                e.printStackTrace();
                errorCode = 2;
                return;
            }
            // Decoded frames go to inputTexture's surface instead of codec buffers, so the render
            // callback receives only BufferInfo and reads the picture from the texture.
            videoCodec.configure(videoFormat, inputTexture.surface, null, 0 /* flags */);

            glRenderer = new ExternalTextureFilter();
            glRenderer.setInputTexture(inputTexture.textureId);
            glRenderer.setSize(videoWidth, videoHeight);
            glRenderer.initialize();
            //init filterRenderer
            filterRenderer = new FilterRenderer();
            filterRenderer.setInputSize(videoWidth, videoHeight);
            if (renderWidth != 0 && renderHeight != 0) {
                filterRenderer.setOutputSize(renderWidth, renderHeight);
            }
            // Chains the passes: the filter samples glRenderer's first output texture, which holds
            // the frame after the external-texture pass.
            filterRenderer.textureId = glRenderer.outputTextures[0];
            filterRenderer.setFilterBitmap(filterBitmap);
            filterRenderer.init();
            eglCore.makeNothingCurrent();

            videoDecoder = new MagicVideoNormalDecoder(videoExtractor, videoCodec);
            videoDecoder.listener = videoListener;
        }
        // 有音频时配置音频解码器
        if (hasAudio) {
            MediaFormat audioFormat = audioExtractor.getTrackFormat(audioTrackIndex);
            if (audioFormat.containsKey("durationUs")) {
                audioDurationUs = audioFormat.getLong("durationUs");
            } else {
                Logger.error("MagicPlayer", "no audio duration!");
            }

            // On one device model, and only when the "audio-mixed" config value is "1", the format
            // is marked as ADTS before the decoder is configured.
            if (DeviceModels.isMeizuPro6() && !audioFormat.containsKey("is-adts")) {
                if (!TextUtils.isEmpty(ConfigManager.getInstance().getValue("audio-mixed"))
                        && "1".equals(ConfigManager.getInstance().getValue("audio-mixed"))) {
                    audioFormat.setInteger("is-adts", 1);
                }
            }

            MediaCodec mediaCodec;
            String mime = audioFormat.getString(MediaFormat.KEY_MIME);
            try {
                mediaCodec = MediaCodec.createDecoderByType(mime);
                mediaCodec.configure(audioFormat, null, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = 3;
                return;
            }
            int sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Only the AudioTrack is created here; SoundTouch is created only in
            // onAudioFormatChanged.
            createAudioTrack(channelCount, sampleRate);
            audioDecoder = new MagicAudioDecoder(audioExtractor, mediaCodec);
            audioDecoder.listener = audioListener;
        }

        // The music player is prepared synchronously. Failures are only printed, and prepare still
        // goes on to PREPARE.
        if (hasBgMusic) {
            bgMusicPlayer = new MediaPlayer();
            try {
                bgMusicPlayer.setLooping(true);
                bgMusicPlayer.setDataSource(bgMusicPath);
                bgMusicPlayer.setVolume(musicVolume, musicVolume);
                bgMusicPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when no step above returned early.
        state = State.PREPARE;
    }

    @Override
    public final synchronized void start() {
        if (errorCode != 0) {
            if (errorListener != null) {
                errorListener.onError(errorCode);
            }
        } else if (state != State.PREPARE) {
            if (errorListener != null) {
                errorListener.onError(4);
            }
        } else {
            if (hasAudio) {
                if (audioDecoder != null) {
                    audioDecoder.start();
                }
                if (audioTrack != null) {
                    try {
                        audioTrack.play();
                    } catch (Exception e) {
                        Log.e("MagicPlayer", "error:" + Log.getStackTraceString(e));
                    }
                }
            }
            if (hasVideo && videoDecoder != null) {
                if (!videoDecoder.running) {
                    // Runs only while the decoder is not yet running. It rewinds the extractor,
                    // starts the codec, fetches its input buffers and then starts the decode
                    // thread, so the thread never runs before the codec has started.
                    videoDecoder.extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    videoDecoder.running = true;
                    videoDecoder.inputEndOfStream = false;
                    videoDecoder.codec.start();
                    videoDecoder.inputBuffers = videoDecoder.codec.getInputBuffers();
                    videoDecoder.decodeThread.start();
                }
            }

            if (hasBgMusic && bgMusicPlayer != null) {
                bgMusicPlayer.start();
                // The seek comes after start, so the music always begins at bgMusicStartMs and not
                // at the file's start.
                bgMusicPlayer.seekTo((int) bgMusicStartMs);
            }

            state = State.PLAY;
            startNanoTime = System.nanoTime();
            baseTimeUs = 0;
            if (repeatEffect != null) {
                repeatEffect.stage = 0;
            }
            audioPositionUs = 0;
        }
    }

    @Override
    public final synchronized void pause() {
        if (state == State.PLAY) {
            if (hasAudio) {
                if (audioDecoder != null) {
                    audioDecoder.pause();
                }
                if (audioTrack != null) {
                    // flush drops queued PCM and clearBytes empties SoundTouch, so resume does not
                    // replay audio from before the pause.
                    audioTrack.pause();
                    audioTrack.flush();
                }
                if (soundTouch != null) {
                    SoundTouch.clearBytes(soundTouch.handle);
                }
            }
            if (hasVideo && videoDecoder != null) {
                videoDecoder.pause();
            }
            if (hasBgMusic && bgMusicPlayer != null) {
                bgMusicPlayer.pause();
            }
            state = State.PAUSE;
        }
    }

    @Override
    public final synchronized void resume() {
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
                // Re-anchors the clock at the last shown video position, so the paused time is not
                // counted as elapsed. For example, with videoPositionUs at 3,000,000 the frame at
                // 3,040,000 is due 40 ms after resume.
                startNanoTime = System.nanoTime();
                baseTimeUs = videoPositionUs;
                if (videoDecoder != null) {
                    videoDecoder.resume();
                }
            }
            if (hasBgMusic && bgMusicPlayer != null) {
                bgMusicPlayer.start();
            }
            state = State.PLAY;
        }
    }

    @Override
    public final synchronized void stop() {
        if (state == State.PLAY || state == State.PAUSE) {
            if (hasAudio) {
                if (audioDecoder != null) {
                    audioDecoder.stop();
                }
                if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.stop();
                }
                if (soundTouch != null) {
                    soundTouch.flushSamples();
                }
            }
            if (hasVideo) {
                // Waking waiters first lets a decode thread parked in waitForDelay return before
                // the decoder is stopped. Clearing the listener stops any further frame from being
                // drawn.
                wakeWaiters();
                if (videoDecoder != null) {
                    videoDecoder.listener = null;
                    videoDecoder.stop();
                }
            }
            if (hasBgMusic && bgMusicPlayer != null) {
                bgMusicPlayer.stop();
            }
            state = State.PREPARE;
        }
    }

    @Override
    public final synchronized void release() {
        // stop moves PLAY or PAUSE to PREPARE first. Resources are freed only from PREPARE, so
        // release in INIT does nothing.
        stop();
        if (state == State.PREPARE) {
            if (hasAudio && audioTrack != null) {
                audioTrack.release();
            }
            if (hasVideo) {
                if (eglSurface != null) {
                    // eglCore is released only together with an existing window surface.
                    eglCore.destroySurface(eglSurface);
                    eglCore.release();
                }
                if (inputTexture != null) {
                    inputTexture.release();
                }
                if (glRenderer != null) {
                    glRenderer.release();
                }
            }
            if (hasBgMusic && bgMusicPlayer != null) {
                bgMusicPlayer.release();
            }
            state = State.INIT;
        }
    }

    @Override
    public final synchronized void setNoneEffect() {
        repeatEffect = null;
        slowEffect = null;
        if (state == State.PLAY) {
            seekAudio(0);
            seekVideoSync(0);
        }
    }

    @Override
    public final synchronized void setSlowEffect(SpeedRamp speedRamp) {
        if (!hasVideo) {
            return;
        }
        repeatEffect = null;

        // For example, with a 10 s video and flags (the start percent) 40, the ramp starts at 4000000 us. The
        // slow span is duration / 15 capped at 1 s, here 666666 us. It is shortened if the slowed
        // span would run past the end.
        long slowStartUs = speedRamp.flags * videoDurationUs / 100;
        speedRamp.splitPoint = slowStartUs;
        speedRamp.totalDuration = videoDurationUs;
        long slowEndUs = videoDurationUs;
        speedRamp.segmentLength = (slowEndUs / 15) > 1000000L ?
                1000000L : (slowEndUs / 15);
        // With speed 2 and flags 95 on a 10 s video, the start is 9,500,000, and 9,500,000 +
        // 1,333,332 runs past the end, so segmentLength becomes 500,000 / 2 = 250,000.
        if (slowStartUs + speedRamp.segmentLength * speedRamp.speed > slowEndUs) {
            speedRamp.segmentLength = (long) ((slowEndUs - slowStartUs) / speedRamp.speed);
        }
        // Spans of 50 ms or less drop the effect, and both streams simply seek to the ramp start
        // on the plain timeline.
        if (speedRamp.segmentLength > 50000L) {
            if (state == State.PLAY || state == State.PAUSE) {
                // Video seeks in source time, while audio and the clock base use the mapped time
                // that syncVideoFrame compares frames against. baseTimeUs must be set after
                // seekVideoSync, because that call resets it to the source time.
                long speedUpUs = speedRamp.mapTime(slowStartUs);
                seekVideoSync(slowStartUs);
                seekAudio(speedUpUs);
                baseTimeUs = speedUpUs;
            }
            slowEffect = speedRamp;
        } else {
            if (state == State.PLAY || state == State.PAUSE) {
                seekVideoSync(slowStartUs);
                seekAudio(slowStartUs);
            }
            slowEffect = null;
        }
    }

    @Override
    public final synchronized SpeedRamp getSlowEffect() {
        return slowEffect;
    }

    @Override
    public final synchronized void setRepeatEffect(TimeWarpSettings timeWarp) {
        if (!hasVideo) {
            return;
        }

        // Correct begin, end time by seek.
        long repeatBeginUs = timeWarp.startPoint * videoDurationUs / 100;
        try {
            MediaExtractor e = MediaCodecUtils.createExtractor(dataSourcePath);
            MediaCodecUtils.selectVideoTrack(e);
            e.seekTo(repeatBeginUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long sampleTimeUs = e.getSampleTime();
            if (sampleTimeUs >= 0) {
                repeatBeginUs = sampleTimeUs;
            }
            e.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        timeWarp.startTime = repeatBeginUs;
        timeWarp.endTime = repeatBeginUs + 300000L;
        slowEffect = null;

        if (state == State.PLAY || state == State.PAUSE) {
            seekVideoSync(timeWarp.startTime);
            seekAudio(timeWarp.startTime);
        }

        // Total played length is the segment times (1 + sum of speeds). For example, speeds {1, 1}
        // make 3 * pauseDuration. The effect is dropped if that reaches the end of the video.
        float ratio = 1.0f;
        for (float r : timeWarp.speeds) {
            ratio += r;
        }
        if (repeatBeginUs + (long) (timeWarp.pauseDuration * ratio) >= videoDurationUs) {
            repeatEffect = null;
        } else {
            timeWarp.stage = 0;
            repeatEffect = timeWarp;
        }
    }

    @Override
    public final synchronized TimeWarpSettings getRepeatEffect() {
        return repeatEffect;
    }

    /**
     * INIT before a successful prepare or after release, PREPARE when ready or stopped, PLAY while
     * running, PAUSE while paused.
     */
    private enum State {
        INIT,
        PREPARE,
        PLAY,
        PAUSE
    }

    private void createAudioTrack(int channelCount, int sampleRate) {
        int channelConfig = AudioFormat.CHANNEL_OUT_MONO;

        // Counts other than 1 or 2 fall back to the mono configuration.
        if (channelCount == 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else if (channelCount == 2) {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        }

        // The buffer size is computed for at least 44100 Hz.
        int bufferSampleRate = sampleRate;
        // Only the buffer size uses the raised rate; the track itself plays at the real sample
        // rate, so a 22050 Hz source gets a buffer sized for 44100 Hz.
        if (bufferSampleRate <= 44100) {
            bufferSampleRate = 44100;
        }

        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        audioBufferSize = AudioTrack.getMinBufferSize(bufferSampleRate, channelConfig, audioFormat);

        if (audioBufferSize <= 0) {
            // Used when getMinBufferSize returns zero or a negative error code: 100 ms of 16-bit
            // PCM, for example 44100 * 2 * 2 * 100 / 1000 = 17640 bytes for stereo.
            audioBufferSize = bufferSampleRate * channelCount * 2 * 100 / 1000;
        }

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                audioFormat, audioBufferSize, AudioTrack.MODE_STREAM);
        // Applies the stored volume, so a track rebuilt after a format change keeps the last
        // setVolume value.
        audioTrack.setStereoVolume(audioVolume, audioVolume);
    }

    /**
     * Waits until the frame is due and tells whether it should be rendered.
     */
    private boolean syncVideoFrame(MediaCodec.BufferInfo frameInfo) {
        long timeUs = frameInfo.presentationTimeUs;
        // Effects take precedence over speed pacing: slow motion first, then repeat, and only with
        // neither does a speed other than 1 switch to audio-driven pacing.
        if (slowEffect != null) {
            timeUs = slowEffect.mapTime(timeUs);
        } else if (repeatEffect != null) {
            // Once a frame passes endTime and repeats remain, the stage advances, video rewinds to
            // startTime directly on this thread and the frame is dropped. baseTimeUs is then set
            // to the mapped start, overriding the source time that seekVideoAsync stored.
            if (timeUs > repeatEffect.endTime && !repeatEffect.isComplete()) {
                repeatEffect.advance();
                seekVideoAsync(repeatEffect.startTime);
                baseTimeUs = repeatEffect.mapTime(repeatEffect.startTime);
                return false;
            }
            timeUs = repeatEffect.mapTime(timeUs);
        } else if (playSpeed != 1.0f) {
            // Pacing follows audio here instead of the clock: frames behind audio are dropped, and
            // frames 10 to 200 ms ahead wait out the gap. A frame at 1,050,000 with audio at
            // 1,000,000 waits 50 ms; one further ahead renders at once.
            final long ac = timeUs - audioPositionUs;
            if (ac < 0) {
                return false;
            } else if (ac > 10000 && ac < 200000) {
                waitForDelay(ac / 1000);
            }
            return true;
        }

        videoPositionUs = timeUs;
        boolean render;
        final long nowNanos = System.nanoTime();
        // ac is the frame's offset from the base, and vc is how many ms remain until it is due.
        // With base 0, a frame at 1,000,000 and 960 ms elapsed, vc is 40 and the thread waits 40
        // ms. A frame exactly at the base always renders, so the first frame after a seek shows.
        final long ac = timeUs - baseTimeUs;
        long vc = (ac - (nowNanos - startNanoTime) / 1000) / 1000;

        if (ac == 0) {
            render = true;
        } else if (vc < 0) {
            // Late frames are dropped. Integer division truncates toward zero, so lateness under 1
            // ms gives vc 0 and the frame still renders.
            render = false;
        } else if (vc == 0) {
            render = true;
        } else {
            waitForDelay(vc);
            render = true;
        }
        return render;
    }

    private void waitForDelay(long millis) {
        // Waits on seekLock rather than sleeping, so wakeWaiters can cut the wait short when a
        // seek or stop arrives. An interrupt also just ends the wait early.
        synchronized (seekLock) {
            try {
                seekLock.wait(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void wakeWaiters() {
        synchronized (seekLock) {
            seekLock.notifyAll();
        }
    }

    private void seekAudio(long timeUs) {
        if (hasAudio) {
            if (audioDecoder != null) {
                // audioPositionUs also gates onAudioDecode, which discards decoded frames earlier
                // than it, so audio before the target is skipped after the seek.
                audioDecoder.seekTo(timeUs);
            }
            audioPositionUs = timeUs;
        }
    }

    private void seekVideoSync(long timeUs) {
        if (hasVideo) {
            // Wakes a decode thread parked in waitForDelay, so it can reach the seek request
            // instead of sleeping out a frame delay while this thread waits.
            wakeWaiters();
            if (videoDecoder != null) {
                videoDecoder.lock.lock();
                // A paused decoder parked in its await is seeked on the calling thread. Otherwise
                // the request goes to the decode thread, and await releases the decoder lock until
                // resumeCondition is signalled.
                if (videoDecoder.paused && videoDecoder.parked) {
                    videoDecoder.inputEndOfStream = false;
                    videoDecoder.extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    videoDecoder.codec.flush();
                } else {
                    // Let the decode thread seek and wait until it is done.
                    videoDecoder.seekRequested = true;
                    videoDecoder.seekTimeUs = timeUs;
                    try {
                        videoDecoder.resumeCondition.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                videoDecoder.lock.unlock();
            }
            // The clock is re-anchored so that the frame at timeUs is due immediately.
            startNanoTime = System.nanoTime();
            baseTimeUs = timeUs;
        }
    }

    /**
     * Seeks without the decoder lock or any handshake: the extractor and codec are flushed
     * directly on the calling thread, and the music rewinds to its start offset.
     */
    private void seekVideoAsync(long timeUs) {
        if (hasVideo) {
            if (videoDecoder != null) {
                videoDecoder.inputEndOfStream = false;
                videoDecoder.extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                videoDecoder.codec.flush();
            }
            startNanoTime = System.nanoTime();
            baseTimeUs = timeUs;
        }
        if (hasBgMusic && bgMusicPlayer != null) {
            bgMusicPlayer.seekTo((int) bgMusicStartMs);
        }
    }

    @Override
    public final void setFilterType(Context context, FilterType filterType) {
        if (filterType != FilterType.NONE) {
            filterBitmap = FileUtils.readAssetBitmap(context, filterType.lookupPath);
        } else {
            filterBitmap = null;
        }
        if (filterRenderer != null) {
            glLock.lock();
            eglCore.makeCurrent(eglSurface);
            filterRenderer.setFilterBitmap(filterBitmap);
            eglCore.makeNothingCurrent();
            glLock.unlock();
        }
    }

    @Override
    public void setBgMusic(String filePath, long startTimeMs, long endTimeMs) {
        if (filePath != null) {
            hasBgMusic = true;
            bgMusicPath = filePath;
            bgMusicStartMs = startTimeMs;
            bgMusicEndMs = endTimeMs;
        } else {
            hasBgMusic = false;
            bgMusicPath = null;
            if (bgMusicPlayer != null) {
                bgMusicPlayer.release();
                bgMusicPlayer = null;
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        // Stored so that createAudioTrack applies it to tracks created later.
        audioVolume = volume;
        if (audioTrack != null) {
            try {
                audioTrack.setStereoVolume(volume, volume);
            } catch (Exception e) {
                Logger.error("MagicPlayer", "error:" + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void setMusicVolume(float volume) {
        musicVolume = volume;
        if (bgMusicPlayer != null) {
            try {
                bgMusicPlayer.setVolume(volume, volume);
            } catch (Exception e) {
                Logger.error("MagicPlayer", "error:" + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void setSpeed(float speed) {
        // Affects SoundTouch only once a format change has created it. Any speed other than 1 also
        // moves video pacing onto the audio position in syncVideoFrame.
        playSpeed = speed;
        if (soundTouch != null) {
            soundTouch.changeTempo(playSpeed);
        }
    }

    private MagicAudioDecoder.AudioDecodeListener audioListener
            = new MagicAudioDecoder.AudioDecodeListener() {
        @Override
        public void onAudioDecode(ByteBuffer data, MediaCodec.BufferInfo frameInfo) {
            // Frames earlier than the current audio position are skipped, which discards audio
            // decoded before a seek target.
            if (frameInfo.presentationTimeUs >= audioPositionUs) {
                data.position(frameInfo.offset);
                data.limit(frameInfo.offset + frameInfo.size);

                if (audioBytes == null || audioBytes.length != frameInfo.size) {
                    audioBytes = new byte[frameInfo.size];
                }
                data.get(audioBytes);

                byte[] bytes = audioBytes;
                int remaing = bytes.length;
                int offset = 0;
                // Direct path: the frame is written in chunks of at most audioBufferSize. An
                // 8192-byte frame with a 3528-byte buffer is written as 3528, 3528 and 1136.
                // Writes are skipped while the track is stopped.
                if (pitch == 1.0f && rate == 1.0f && playSpeed == 1.0f) {
                    do {
                        int length;
                        if (remaing > audioBufferSize) {
                            length = audioBufferSize;
                        } else {
                            length = remaing;
                        }
                        if (audioTrack != null
                                && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                            audioTrack.write(bytes, offset, length);
                        }
                        offset += length;
                        remaing -= length;
                    } while (remaing > 0);
                } else {
                    // Processed path: the whole frame goes into SoundTouch, and its output is
                    // drained into soundTouchBuffer until receiveSamples returns 0, using each
                    // returned count as the byte length to write.
                    if (soundTouch != null) {
                        soundTouch.putSamples(bytes);
                    }

                    if (soundTouchBuffer == null) {
                        soundTouchBuffer = new byte[audioBufferSize];
                    }

                    int numSamples = 0;
                    if (soundTouch != null) {
                        numSamples = soundTouch.receiveSamples(soundTouchBuffer);
                    }
                    while (numSamples > 0) {
                        if (audioTrack != null) {
                            audioTrack.write(soundTouchBuffer, 0, numSamples);
                        }
                        if (soundTouch != null) {
                            numSamples = soundTouch.receiveSamples(soundTouchBuffer);
                        } else {
                            numSamples = 0;
                        }
                    }
                }

                // Progress is measured against the video duration, so it is not reported while
                // videoDurationUs is 0.
                audioPositionUs = frameInfo.presentationTimeUs;

                if (progressListener != null && videoDurationUs != 0) {
                    double progress = (double) audioPositionUs / (double) videoDurationUs;
                    progressListener.onProgress(progress);
                }
            }
        }

        @Override
        public void onAudioDecodeFinished(boolean fileEnd) {
            if (hasAudio) {
                if (repeatEffect != null) {
                    repeatEffect.stage = 0;
                }
                // Rewind the audio stream.
                if (hasAudio) {
                    if (audioDecoder != null) {
                        audioDecoder.inputEos = false;
                        audioDecoder.extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        audioDecoder.codec.flush();
                    }
                    audioPositionUs = 0;
                }
                if (hasBgMusic && bgMusicPlayer != null) {
                    bgMusicPlayer.seekTo((int) bgMusicStartMs);
                }
                // The synchronous video seek hands the rewind to the decode thread and waits for
                // it, so the streams restart together.
                seekVideoSync(0);

                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }
        }

        @Override
        public void onAudioFormatChanged(MediaFormat newFormat) {
            int sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            if (audioTrack != null) {
                try {
                    audioTrack.stop();
                    audioTrack.release();
                } catch (Exception e) {
                    Log.e("MagicPlayer", "error:" + Log.getStackTraceString(e));
                }
            }
            createAudioTrack(channelCount, sampleRate);

            if (audioTrack != null) {
                try {
                    audioTrack.play();
                } catch (Exception e) {
                    Log.e("MagicPlayer", "error:" + Log.getStackTraceString(e));
                }
            }

            if (soundTouch != null) {
                SoundTouch.clearBytes(soundTouch.handle);
                soundTouch.flushSamples();
            }
            soundTouch = new SoundTouch(0, channelCount, sampleRate,
                    playSpeed, pitch);
            soundTouch.changeRate(rate);
            if (soundTouch != null) {
                soundTouch.init();
                soundTouch.changeTempo(playSpeed);
            }
        }
    };

    private MagicVideoNormalDecoder.VideoDecodeListener videoListener
            = new MagicVideoNormalDecoder.VideoDecodeListener() {
        @Override
        public void onVideoDecode(MediaCodec.BufferInfo frameInfo) {
            // Runs under the seekPending monitor, so pauseSeek cannot set the flag while a frame
            // is being paced. The first frame seen with the flag set is drawn without pacing, and
            // its time becomes the video position before the waiter is woken.
            synchronized (seekPending) {
                if (!seekPending.get()) {
                    boolean render = syncVideoFrame(frameInfo);
                    if (!render) {
                        return;
                    }
                } else { // Ready for seek
                    videoPositionUs = frameInfo.presentationTimeUs;
                    seekPending.set(false);
                    seekPending.notifyAll();
                }
            }

            // Filter rendering
            glLock.lock();
            eglCore.makeCurrent(eglSurface);
            inputTexture.updateTexImage(transformMatrix);
            glRenderer.draw(transformMatrix);
            filterRenderer.draw();
            // EGL takes presentation time in nanoseconds, hence the factor of 1000.
            eglCore.setPresentationTime(eglSurface, frameInfo.presentationTimeUs * 1000);
            eglCore.swapBuffers(eglSurface);
            eglCore.makeNothingCurrent();
            glLock.unlock();

            // Video reports progress only when there is no audio, because the audio callback
            // reports it otherwise.
            if (!hasAudio && progressListener != null && videoDurationUs != 0) {
                double progress = (double) frameInfo.presentationTimeUs / (double) videoDurationUs;
                progressListener.onProgress(progress);
            }
        }

        @Override
        public void onVideoDecodeFinished(boolean fileEnd) {
            if (!hasAudio) {
                if (repeatEffect != null) {
                    repeatEffect.stage = 0;
                }
                seekVideoAsync(0);
                seekAudio(0);

                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }
            // Releases a pauseSeek still waiting, since no further frame will come to wake it.
            synchronized (seekPending) {
                if (seekPending.get()) {
                    // Wake up a pauseSeek that is still waiting.
                    seekPending.set(false);
                    seekPending.notifyAll();
                }
            }
        }
    };
}
