/*
 * Coordinates one recording session across audio capture, video encoding and an IProcessor sink. A
 * single handleMessage serves two handlers. workHandler runs it on a dedicated HandlerThread for
 * command codes 1–5, and mainHandler runs it on the main looper for notification codes 11–18,
 * which call recordListener. Each command runs only from an allowed state: PREPARE → START ⇄ PAUSE
 * → PREPARE, and DESTROY from any state. Encoded buffers arrive through the encoder listener
 * callbacks, are passed to the processor, and raise a one-time first-frame notice per session.
 */
package com.garbeto.media.controller;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.garbeto.media.audio.AudioCaptureThread;
import com.garbeto.media.audio.AudioRecordHelper;
import com.garbeto.media.audio.OnAudioEncodeListener;
import com.garbeto.media.codec.Logger;
import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.processor.IProcessor;
import com.garbeto.media.shortvideo.ScaledPtsProvider;
import com.garbeto.media.shortvideo.audio.SoundTouch;
import com.garbeto.media.videocodec.VideoCodecUtils;
import com.garbeto.media.video.OnVideoEncodeListener;
import com.garbeto.media.video.VideoEncoder;
import com.garbeto.media.video.VideoEncoder2;

import java.nio.ByteBuffer;

public final class StreamController implements Handler.Callback, OnAudioEncodeListener, OnVideoEncodeListener {
    /**
     * Receives every encoded buffer and format; START is ignored while it is null.
     */
    public IProcessor       processor;
    public IRecordListener recordListener;
    /**
     * Checked by every command, so set these before START; they decide which side gets created,
     * stopped, paused or resumed.
     */
    public boolean videoEnabled = true;
    public boolean audioEnabled = true;
    /**
     * True from START until the first real video frame arrives, so onFirstVideo fires once per
     * session; STOP sets it again.
     */
    private boolean firstVideoPending = true;
    private boolean firstAudioPending = true;
    /**
     * The constructor moves it to PREPARE and DESTROY back to INIT; commands sent in the wrong
     * state are dropped silently.
     */
    private State state = State.INIT;
    public AudioPipeline audioPipeline;
    public VideoPipeline videoPipeline;
    /**
     * Null after DESTROY; every post checks it, so events after teardown are dropped.
     */
    private Handler mainHandler;
    public Handler workHandler;
    private HandlerThread workThread;

    private enum State {INIT, PREPARE, START, PAUSE}


    /**
     * Starts the work thread at once; a DESTROY message is needed to quit it.
     */
    public StreamController(VideoPipeline videoPipeline, AudioPipeline audioPipeline) {
        this.audioPipeline = audioPipeline;
        this.videoPipeline = videoPipeline;

        // Both handlers use this object as their callback, and message codes tell the two roles
        // apart.
        this.mainHandler = new Handler(Looper.getMainLooper(), this);
        workThread = new HandlerThread("StreamThread");
        workThread.start();
        this.workHandler = new Handler(workThread.getLooper(), this);
        state = State.PREPARE;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case START:
                // Starts the processor and connects both listeners before any encoder or capture
                // thread exists; the encoders copy videoListener and the capture thread takes
                // encodeListener, so the listeners must be set first.
                if (state == State.PREPARE && processor != null) {
                    firstVideoPending = true;
                    firstAudioPending = true;
                    processor.start();
                    videoPipeline.videoListener = StreamController.this;
                    audioPipeline.encodeListener = StreamController.this;
                    if (audioEnabled) {
                        AudioPipeline audio = audioPipeline;
                        audio.audioRecord = AudioRecordHelper.createAudioRecord(audio.audioConfig);
                        // A failed startRecording is only printed; the capture thread is still
                        // created with that AudioRecord.
                        try {
                            audio.audioRecord.startRecording();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        audio.audioThread = new AudioCaptureThread(audio.audioRecord, audio.audioConfig);
                        audio.audioThread.setOnAudioEncodeListener(audio.encodeListener);
                        audio.audioThread.start();
                        AudioCaptureThread thread = audio.audioThread;
                        // Copies the pipeline's pitch into the capture thread and, if it already
                        // has a SoundTouch instance, into that instance and its native handle.
                        float pitch = audio.pitch;
                        thread.pitch = pitch;
                        if (thread.soundTouch != null) {
                            SoundTouch soundTouch = thread.soundTouch;
                            soundTouch.pitch = pitch;
                            SoundTouch.setPitchSemi(soundTouch.handle, pitch);
                        }
                        audio.audioThread.silent = audio.silent;
                        audio.audioThread.setSpeed(audio.speed);
                    }
                    if (videoEnabled) {
                        VideoPipeline video = videoPipeline;
                        // videoListener was just set, so in practice the renderer alone decides
                        // whether a video encoder is built.
                        if (video.videoListener != null && video.renderer != null) {
                            // Input-surface support chooses the encoder: VideoEncoder2 goes to the
                            // renderer through setRecorder, VideoEncoder through setVideoRecorder.
                            // The outcome is stored as metadata "1" or "0".
                            video.surfaceSupported = VideoCodecUtils.isInputSurfaceSupported(video.context, video.videoConfig);
                            Log.i("jdoe-test", "mIsSurfaceRecorder:" + video.surfaceSupported);
                            MetaDataBuilder.getInstance().putMetaData("base", "srf-sup", video.surfaceSupported ? "1" : "0");
                            // An existing provider is kept across sessions, so the scale captured
                            // at the first START stays in use even if scale changes later.
                            if (video.ptsProvider == null) {
                                video.ptsProvider = new ScaledPtsProvider(video.scale);
                            }
                            if (video.surfaceSupported) {
                                video.surfaceRecorder = new VideoEncoder2(video.videoConfig, video.scale);
                                video.surfaceRecorder.listener = video.videoListener;
                                video.surfaceRecorder.ptsProvider = video.ptsProvider;
                                video.renderer.setRecorder(video.surfaceRecorder);
                            } else {
                                video.videoEncoder = new VideoEncoder(video.videoConfig, video.scale);
                                video.videoEncoder.listener = video.videoListener;
                                video.videoEncoder.ptsProvider = video.ptsProvider;
                                video.renderer.setVideoRecorder(video.videoEncoder);
                            }
                        }
                    }
                    if (mainHandler != null) {
                        mainHandler.obtainMessage(HANDLER_START).sendToTarget();
                    }
                    state = State.START;
                }
                break;

            case STOP:
                // Valid from START or PAUSE. Both encoder paths are checked because only one of
                // them was created.
                if (state == State.START || state == State.PAUSE) {
                    if (videoEnabled) {
                        VideoPipeline video = videoPipeline;
                        // Detaches the renderer before the encoders stop, so no frames are handed
                        // to an encoder that is shutting down.
                        if (video.renderer != null) {
                            video.renderer.setRecorder(null);
                            video.renderer.setVideoRecorder(null);
                        }
                        if (video.surfaceRecorder != null) {
                            video.surfaceRecorder.stop();
                            video.surfaceRecorder.listener = null;
                            video.surfaceRecorder.ptsProvider = null;
                            video.surfaceRecorder = null;
                        }
                        if (video.videoEncoder != null) {
                            video.videoEncoder.stop();
                            video.videoEncoder.listener = null;
                            video.videoEncoder.ptsProvider = null;
                            video.videoEncoder = null;
                        }
                    }
                    if (audioEnabled) {
                        AudioPipeline audio = audioPipeline;
                        if (audio.audioThread != null) {
                            audio.audioThread.setOnAudioEncodeListener(null);
                            AudioCaptureThread thread = audio.audioThread;
                            // Sets the stop flag, then join blocks this work thread until the
                            // capture loop exits, so SoundTouch and the encoder are not freed
                            // while the loop still uses them.
                            thread.stopped = true;
                            try {
                                thread.join();
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            if (thread.soundTouch != null) {
                                SoundTouch.clearBytes(thread.soundTouch.handle);
                                thread.soundTouch.release();
                                thread.soundTouch = null;
                            }
                            if (thread.encoder != null) {
                                thread.encoder.release();
                                thread.encoder = null;
                            }
                            // Reset so the next session's audio timestamps start from zero.
                            thread.timestamp = 0L;
                        }
                        if (audio.audioRecord != null) {
                            try {
                                // If stop throws, release and the null assignment are skipped and
                                // the exception is printed.
                                audio.audioRecord.stop();
                                audio.audioRecord.release();
                                audio.audioRecord = null;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // The processor stops only after the encoders and the capture thread are shut
                    // down.
                    if (processor != null) {
                        processor.stop();
                    }
                    if (mainHandler != null) {
                        mainHandler.obtainMessage(HANDLER_STOP).sendToTarget();
                    }
                    // Back to PREPARE with the first-frame flags set, so a new START runs a fresh
                    // session.
                    firstAudioPending = true;
                    firstVideoPending = true;
                    state = State.PREPARE;
                }
                break;

            case PAUSE:
                // Pausing stops the AudioRecord without releasing it and sets paused flags; the
                // capture thread and encoders stay alive.
                if (state == State.START) {
                    if (audioEnabled) {
                        AudioPipeline audio = audioPipeline;
                        if (audio.audioRecord != null) {
                            audio.audioRecord.stop();
                        }
                        if (audio.audioThread != null) {
                            audio.audioThread.paused = true;
                        }
                    }
                    if (videoEnabled) {
                        VideoPipeline video = videoPipeline;
                        if (video.surfaceRecorder != null) {
                            video.surfaceRecorder.paused = true;
                        }
                        if (video.videoEncoder != null) {
                            video.videoEncoder.paused = true;
                        }
                    }
                    if (mainHandler != null) {
                        mainHandler.obtainMessage(HANDLER_PAUSE).sendToTarget();
                    }
                    state = State.PAUSE;
                }
                break;

            case RESUME:
                // Mirror of PAUSE: recording restarts on the same AudioRecord and the paused flags
                // are cleared.
                if (state == State.PAUSE) {
                    if (audioEnabled) {
                        AudioPipeline audio = audioPipeline;
                        if (audio.audioRecord != null) {
                            audio.audioRecord.startRecording();
                        }
                        if (audio.audioThread != null) {
                            audio.audioThread.paused = false;
                        }
                    }
                    if (videoEnabled) {
                        VideoPipeline video = videoPipeline;
                        if (video.surfaceRecorder != null) {
                            video.surfaceRecorder.paused = false;
                        }
                        if (video.videoEncoder != null) {
                            video.videoEncoder.paused = false;
                        }
                    }
                    if (mainHandler != null) {
                        mainHandler.obtainMessage(HANDLER_RESUME).sendToTarget();
                    }
                    state = State.START;
                }
                break;

            // Drops pending messages on both handlers and quits the thread without running the
            // STOP steps, so send STOP first if a session is active.
            case DESTROY:
                if (workHandler != null) {
                    workHandler.removeCallbacksAndMessages(null);
                    workHandler = null;
                }
                if (mainHandler != null) {
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler = null;
                }
                if (workThread != null) {
                    workThread.quit();
                    workThread = null;
                }
                state = State.INIT;
                break;

            // Notification cases run on the main looper.
            case HANDLER_START:
                if (recordListener != null) {
                    recordListener.onStart();
                }
                break;
            case HANDLER_STOP:
                if (recordListener != null) {
                    recordListener.onStop();
                }
                break;
            case HANDLER_PAUSE:
                if (recordListener != null) {
                    recordListener.onPause();
                }
                break;
            case HANDLER_RESUME:
                if (recordListener != null) {
                    recordListener.onResume();
                }
                break;

            case HANDLER_FT_AUDIO:
                if (recordListener != null) {
                    recordListener.onFirstAudio();
                }
                break;
            case HANDLER_FT_VIDEO:
                if (recordListener != null) {
                    recordListener.onFirstVideo();
                }
                break;
            case HANDLER_FC_AUDIO:
                if (recordListener != null) {
                    recordListener.onAudioFormat();
                }
                break;
            case HANDLER_FC_VIDEO:
                if (recordListener != null) {
                    recordListener.onVideoFormat();
                }
                break;
        }
        // Returning false lets Handler also run its own handleMessage after this callback.
        return false;
    }

    /**
     * Stored in the pipeline and pushed to the renderer if one exists; encoders read it only when
     * the next START builds them.
     */
    public final void setVideoConfig(VideoConfig videoConfig) {
        VideoPipeline video = videoPipeline;
        video.videoConfig = videoConfig;
        if (video.renderer != null) {
            video.renderer.setVideoConfiguration(video.videoConfig);
        }
    }

    @Override
    public final void onAudioEncode(ByteBuffer bb, android.media.MediaCodec.BufferInfo bi) {
        if (processor != null) {
            processor.onAudioData(bb, bi);
        }
        if (isMediaFrame(bi) && firstAudioPending && mainHandler != null) {
            mainHandler.obtainMessage(HANDLER_FT_AUDIO).sendToTarget();
            firstAudioPending = false;
        }
    }

    @Override
    public final void onAudioFormatChange(MediaFormat mediaFormat) {
        Logger.log("LfMedia", "Audio format change");
        if (processor != null) {
            processor.onAudioFormatChange(mediaFormat);
        }
        if (mainHandler != null) {
            mainHandler.obtainMessage(HANDLER_FC_AUDIO).sendToTarget();
        }
    }

    @Override
    public final void onVideoEncode(ByteBuffer bb, android.media.MediaCodec.BufferInfo bi) {
        if (processor != null) {
            processor.onVideoData(bb, bi);
        }
        if (isMediaFrame(bi) && firstVideoPending && mainHandler != null) {
            mainHandler.obtainMessage(HANDLER_FT_VIDEO).sendToTarget();
            firstVideoPending = false;
        }
    }

    /**
     * Real frames have data and no codec-config flag: size 0 gives false, a config buffer gives
     * false, and size 1200 with flags 0 gives true.
     */
    private static boolean isMediaFrame(android.media.MediaCodec.BufferInfo bi) {
        return bi.size != 0 && (bi.flags & android.media.MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0;
    }

    @Override
    public final void onVideoFormatChange(MediaFormat mediaFormat) {
        Logger.log("LfMedia", "Video format change");
        if (processor != null) {
            processor.onVideoFormatChange(mediaFormat);
        }
        if (mainHandler != null) {
            mainHandler.obtainMessage(HANDLER_FC_VIDEO).sendToTarget();
        }
    }

    /**
     * Command codes handled on the work thread.
     */
    private static final int START  = 1;
    private static final int STOP   = 2;
    private static final int PAUSE  = 3;
    private static final int RESUME = 4;
    private static final int DESTROY= 5;

    /**
     * Notification codes, kept apart from the command codes so the shared callback can tell the
     * two handlers' messages apart.
     */
    private static final int HANDLER_START     = 11;
    private static final int HANDLER_STOP      = 12;
    private static final int HANDLER_PAUSE     = 13;
    private static final int HANDLER_RESUME    = 14;
    private static final int HANDLER_FT_AUDIO  = 15;
    private static final int HANDLER_FT_VIDEO  = 16;
    private static final int HANDLER_FC_AUDIO  = 17;
    private static final int HANDLER_FC_VIDEO  = 18;
}
