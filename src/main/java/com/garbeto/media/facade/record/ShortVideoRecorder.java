/*
 * Records a short video as a series of clips on Android and joins them into one file. A camera
 * recorder feeds video and audio pipelines, and one MP4 processor writes each clip. An optional
 * speed-adjusted music player can replace microphone audio. startRecord checks storage, creates
 * the clip file and, for the first clip, picks music or microphone audio. pauseRecord stops the
 * clip, and the record listener then appends it with its duration. combineClips joins the clip
 * files into a temporary video, which is delivered as is or muxed with music or extracted audio
 * into a final file. totalDuration sums the finished clips, and currentDuration adds the running
 * clip on top.
 */
package com.garbeto.media.facade.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.garbeto.media.annotation.GarbeToAPI;
import com.garbeto.media.audio.AudioRecordHelper;
import com.garbeto.media.camera.CameraHolder;
import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.constant.FilterType;
import com.garbeto.media.constant.StoragePaths;
import com.garbeto.media.controller.AudioPipeline;
import com.garbeto.media.controller.IRecordListener;
import com.garbeto.media.controller.RecordListenerAdapter;
import com.garbeto.media.controller.StreamController;
import com.garbeto.media.controller.VideoPipeline;
import com.garbeto.media.processor.Mp4Processor;
import com.garbeto.media.shortvideo.audio.AudioExtractor;
import com.garbeto.media.shortvideo.audio.AudioSpeedPlayer;
import com.garbeto.media.shortvideo.combine.SingleClipFinisher;
import com.garbeto.media.shortvideo.combine.VideoCombiner;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.garbeto.media.shortvideo.transcode.Mp4Muxer;
import com.garbeto.media.shortvideo.transcode.cut.AudioCutTransformer;
import com.garbeto.media.codec.ConfigManager;
import com.garbeto.media.codec.FileUtils;
import com.garbeto.media.codec.HandlerTaskQueue;
import com.garbeto.media.codec.Logger;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.video.BaseRenderer;
import com.garbeto.media.video.PreviewRenderer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Use for short video record.
 * <h3>How to use</h3>
 * Following methods used for recording stage:
 * <ol>
 * <li>{@linkplain #setRenderView(RenderCameraView)}: Set render view.</li>
 * <li>{@linkplain #startRecord()}: Start to record a clip.</li>
 * <li>{@linkplain #pauseRecord()}: Stop record video.</li>
 * <li>{@linkplain #deleteLastClip()}: Remove the last clip.</li>
 * <li>{@linkplain #setFilter(FilterType)}: Set filter.</li>
 * <li>{@linkplain #switchCamera()}: Switch the camera.</li>
 * <li>{@linkplain #combineClips()}: End to record the video.</li>
 * </ol>
 * After combine:
 * <ol>
 * <li>{@linkplain #release()}: Release resources.</li>
 * </ol>
 */
@GarbeToAPI
public final class ShortVideoRecorder {
    /** Context */
    private Context context;
    /** Short video listener */
    public ShortVideoListener listener;
    /** Max record duration, unit ms */
    long maxDuration = 60000L;
    /** Configured max duration, unit ms */
    public long configuredMaxDuration;
    /** Min record duration, unit ms */
    public long minDuration;
    /** Combined video file path */
    String tempVideoPath;
    /** Video file path after muxing the audio */
    String finalVideoPath;
    /** Audio file that is extracted and muxed into the video */
    String extractedAudioPath = null;
    /** Output path of the audio extractor */
    String mixedAudioPath = null;
    /** Temporary audio file path */
    private String tempAudioPath;
    /** Audio path for recording */
    public String audioSourcePath;
    /** Whether to use music */
    public boolean useMusic;
    /** Record speed */
    public float speed;
    /** Music start position */
    long seekPosition = 0;
    /** Current duration, unit ms */
    public long currentDuration;
    /** Total duration of the recorded clips, unit ms */
    long totalDuration;
    /** Video clip list */
    LinkedList<VideoClip> clips;
    /** Current video clip */
    VideoClip currentClip;
    /** Current recording state */
    boolean recording;
    /** Whether this is the first recording */
    private boolean firstSegment = true;
    /** Loop flag for the music player */
    private boolean audioEnabled = false;

    /** Camera and stream recording core */
    private CameraRecorder recordCore;
    /** Used to play audio */
    AudioSpeedPlayer audioPlayer;
    /** Used to combine video clips */
    private VideoCombiner combiner;
    /** Writes the recorded clips */
    Mp4Processor processor;
    /** Video muxer */
    private Mp4Muxer muxer;
    /** When set, the combined video is delivered without muxing extra audio */
    boolean hasAudioOverlay;
    /** Render view */
    private RenderCameraView renderView;
    /** Handler used to perform task in main thread */
    HandlerTaskQueue mainHandler;

    /**
     * Constuctor
     *
     * @param context context
     */
    public ShortVideoRecorder(Context context) {
        this.context = context;
        // Builds the recorder core and links its parts. The stream controller gets the video
        // pipeline and a new audio pipeline, and the audio pipeline uses the core's media options
        // object as its audio config. Both the core and the controller get recordListener, so clip
        // start, stop and errors come back to this class.
        recordCore = new CameraRecorder();
        recordCore.context = context;
        // Wake lock that keeps the screen bright while recording. startRecord acquires it only
        // when it is not already held; Android wake locks are reference counted by default, so a
        // second acquire would need a second release.
        recordCore.wakeLock = ((PowerManager) recordCore.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "LfMedia");
        recordCore.controller = new VideoPipeline(recordCore.context);
        AudioPipeline audioPipeline = new AudioPipeline();
        recordCore.streamController = new StreamController(recordCore.controller, audioPipeline);
        recordCore.streamController.audioPipeline.audioConfig = recordCore.mediaOptions;
        recordCore.streamController.setVideoConfig(recordCore.mediaConfig);
        // Whether audio can be recorded is decided once here, from the current options.
        // startRecord refuses to start with check code 2 when this is false.
        recordCore.canRecordAudio = AudioRecordHelper.isRecordable(recordCore.mediaOptions);
        recordCore.recordListener = recordListener;
        recordCore.streamController.recordListener = recordListener;

        // One processor writes every clip, and its output path changes per clip in startRecord.
        // Its update callback goes to progressListener, which turns time within a clip into total
        // recorded time.
        processor = new Mp4Processor();
        processor.updateListener = progressListener;
        recordCore.streamController.processor = processor;
        clips = new LinkedList<>();
        audioPlayer = new AudioSpeedPlayer();
        // audioEnabled starts false and this class never assigns it again, so the music player is
        // set not to loop, here and in startRecord.
        audioPlayer.loopPlayback = audioEnabled;
        combiner = new VideoCombiner();
        // Handler queue on the main looper. Duration milestones and combine results are posted
        // through it, and release cancels everything still pending.
        mainHandler = new HandlerTaskQueue(Looper.getMainLooper());
    }

    public final void setEffect(VideoConfig videoConfig) {
        // The config is stored on the core and also pushed to the stream controller. Setting only
        // the core field would leave the running pipelines on the old config.
        recordCore.mediaConfig = videoConfig;
        recordCore.streamController.setVideoConfig(videoConfig);
    }

    /**
     * Set configuration for the camera.
     *
     * @param configuration camera configuration
     */
    public final static void setCameraConfiguration(CameraConfiguration configuration) {
        // Writes to the CameraHolder singleton, so it affects every recorder instance. The back
        // camera is preferred unless the facing is FRONT. release puts the default configuration
        // back, so call this again before reopening after a release.
        CameraHolder holder = CameraHolder.getInstance();
        holder.openBackFirst = configuration.facing != CameraConfiguration.Facing.FRONT;
        new StringBuilder("setConfiguration isOpenBackFirst:").append(holder.openBackFirst);
        holder.configuration = configuration;
    }

    /**
     * Set render view.
     *
     * @param renderView renderer view
     */
    public final void setRenderView(RenderCameraView renderView) {
        // Connects the view's renderer to the core's paster and to the video pipeline, then
        // applies the pipeline's video configuration to the renderer. Call this before
        // pauseRecord, setFilter or setBeautyEnabled, which use the view without a null check.
        this.renderView = renderView;
        recordCore.cameraView = renderView;
        recordCore.cameraView.getRenderer().setPaster(recordCore.paster);
        VideoPipeline videoPipeline = recordCore.controller;
        videoPipeline.renderer = recordCore.cameraView.getRenderer();
        videoPipeline.renderer.setVideoConfiguration(videoPipeline.videoConfig);
        // Reopen the camera when the surface is already available
        if (recordCore.cameraView.getSurfaceTexture() != null) {
            // The current preview and camera are released, and opened is cleared so the core's
            // state matches, before the camera is reopened on the view's existing texture.
            CameraHolder.getInstance().stopPreview();
            CameraHolder.getInstance().releaseCamera();
            recordCore.opened = false;
            recordCore.openCamera(recordCore.cameraView.getSurfaceTexture());
        }
        // The surface listener is attached after any reopen, so later surface events on this view
        // go to the core.
        recordCore.cameraView.setSurfaceListener(recordCore.surfaceListener);
        // Turns on the plain lookup. This is the same state that setFilter and setBeautyEnabled
        // set when there is no filter and beauty is off.
        recordCore.setLookupEnabled(true);
    }

    /**
     * Set camera listener to get some message of the camera.
     *
     * @param cameraListener camera listener
     */
    public final void setCameraListener(CameraListener cameraListener) {
        recordCore.cameraListener = cameraListener;
    }

    /**
     * Unmirror views.
     */
    public final void unmirror() {
        // Does nothing when no render view has been set.
        if (recordCore.cameraView != null) {
            recordCore.cameraView.mirror(false);
        }
    }

    /**
     * switch camera
     */
    public final void switchCamera() {
        // Runs only when the holder reports a successful switch. The camera listener and the
        // renderer are told, and the preview is restarted on the core's saved surface texture with
        // the frame timestamp reset to zero.
        if (CameraHolder.getInstance().switchCamera()) {
            if (recordCore.cameraListener != null) {
                recordCore.cameraListener.onCameraChange();
            }
            if (recordCore.cameraView != null && recordCore.cameraView.getRenderer() != null) {
                recordCore.cameraView.getRenderer().switchCamera();
            }
            if (recordCore.surfaceTexture != null) {
                CameraHolder.getInstance().startPreview(recordCore.surfaceTexture);
                recordCore.frameTimestamp = 0L;
            }
        }
    }

    /**
     * Start record.
     */
    public final void startRecord() {
        // Check free storage space
        long availableBytes;
        // Free space is read from external storage when it is available, and from the data
        // directory otherwise. API 18 and later use getAvailableBytes; older versions multiply
        // block size by available blocks.
        if (FileUtils.hasExternalStorage()) {
            if (FileUtils.hasExternalStorage()) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(externalStorageDirectory.getPath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    availableBytes = statFs.getAvailableBytes();
                } else {
                    long blocks = statFs.getAvailableBlocks();
                    // blocks is a long, so the product is computed in long arithmetic. For
                    // example, 4096 × 600,000 = 2,457,600,000, which would overflow an int.
                    availableBytes = statFs.getBlockSize() * blocks;
                }
            } else {
                availableBytes = 0L;
            }
        } else {
            File dataDirectory = Environment.getDataDirectory();
            StatFs statFs = new StatFs(dataDirectory.getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBytes = statFs.getAvailableBytes();
            } else {
                long blocks = statFs.getAvailableBlocks();
                availableBytes = statFs.getBlockSize() * blocks;
            }
        }
        int result = 0;
        // Returns with error 6 when fewer than StoragePaths.maxFileSize bytes are free. This
        // happens before any clip file is created.
        if (availableBytes < StoragePaths.maxFileSize) {
            result = 6;
        }
        if (result != 0) {
            if (listener != null) {
                listener.onRecordError(result);
            }
            return;
        }
        // Get video save path before new thread start, or may be we can't get file folder
        String path = createVideoPath();
        // A null or empty path means the media file could not be created. Error 7 is reported and
        // nothing starts.
        if (TextUtils.isEmpty(path)) {
            if (listener != null) {
                listener.onRecordError(7);
            }
            return;
        }
        // If this is the first recording, prepare audio player
        boolean canRecord = true;
        // Audio setup runs only while the clip list is empty. So changing useMusic between clips
        // has no effect until every clip is deleted. The ConfigManager parameters are also reset
        // here for a new recording.
        if (clips.size() == 0) {
            ConfigManager.getInstance().reset();
            if (useMusic) {
                // While firstSegment is true, the previous temporary AAC file is deleted and a new
                // one is created. The same flag tells the player to overwrite its output file.
                if (firstSegment) {
                    FileUtils.deleteFile(tempAudioPath);
                    tempAudioPath = createAudioPath();
                }
                if (TextUtils.isEmpty(tempAudioPath)) {
                    if (listener != null) {
                        listener.onRecordError(7);
                    }
                    canRecord = false;
                } else {
                    audioPlayer.sourcePath = audioSourcePath;
                    audioPlayer.outputPath = tempAudioPath;
                    audioPlayer.saveToFile = true;
                    audioPlayer.overwriteOutput = firstSegment;
                    audioPlayer.loopPlayback = audioEnabled;
                    // A failed prepare reports error 4 and stops the start. On success,
                    // maxDuration is taken from configuredMaxDuration, microphone audio in the
                    // video is turned off, and playerCompleteListener is set so that the end of
                    // the music forces the maximum duration.
                    int prepareResult = audioPlayer.prepare();
                    if (prepareResult != 0) {
                        if (listener != null) {
                            listener.onRecordError(4);
                        }
                        canRecord = false;
                    } else {
                        maxDuration = configuredMaxDuration;
                        recordCore.setVideoAudioEnabled(false);
                        audioPlayer.completeListener = playerCompleteListener;
                    }
                }
            } else {
                // Without music, the video keeps its own recorded audio and maxDuration also comes
                // from configuredMaxDuration. Until the first clip starts, maxDuration stays at
                // its default of 60000.
                maxDuration = configuredMaxDuration;
                recordCore.setVideoAudioEnabled(true);
            }
        }

        // Each failure above has already been reported to the listener, so this return is silent.
        if (!canRecord) {
            return;
        }

        processor.outputPath = path;
        if (useMusic) {
            // Music tempo is the inverse of the record speed. Speed 2.0 gives tempo 0.5, and speed
            // 0.5 gives tempo 2.0. A live SoundTouch instance gets the new tempo at once. The
            // player, which exposes getPts, is then handed to the core as the timestamp provider;
            // without music no provider is set.
            audioPlayer.tempo = 1.0F / speed;
            if (audioPlayer.soundTouch != null) {
                audioPlayer.soundTouch.changeTempo(audioPlayer.tempo);
            }
            recordCore.setPtsProvider(audioPlayer);
        } else {
            recordCore.setPtsProvider(null);
        }

        // Remember the clip
        currentClip = new VideoClip();
        // currentClip must exist before recording starts. recordListener deletes this path on
        // error or when no media arrives, and stores the duration on stop.
        currentClip.path = path;
        // Set speed
        StreamController streamController = recordCore.streamController;
        // Speed goes only to the streams that are enabled. The audio pipeline stores it and also
        // passes it to a running audio thread; the video pipeline takes it as its scale.
        if (streamController.audioEnabled) {
            AudioPipeline audioPipeline = streamController.audioPipeline;
            audioPipeline.speed = speed;
            if (audioPipeline.audioThread != null) {
                audioPipeline.audioThread.setSpeed(speed);
            }
        }
        if (streamController.videoEnabled) {
            streamController.videoPipeline.scale = speed;
        }
        // Check the recording conditions
        Logger.debug("LfMedia", "Check start");
        int checkResult;
        // Checks run in order, and the first failure wins. SDK below 18 gives code 3, a camera
        // that is not opened gives 1, and audio that cannot be recorded gives 2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.debug("LfMedia", "Android sdk version error");
            checkResult = 3;
        } else if (!recordCore.opened) {
            Logger.debug("LfMedia", "The camera have not open");
            checkResult = 1;
        } else if (!recordCore.canRecordAudio) {
            Logger.debug("LfMedia", "Can not record the audio");
            checkResult = 2;
        } else {
            Logger.debug("LfMedia", "Check end");
            checkResult = 0;
        }
        boolean started;
        if (checkResult == 0) {
            if (recordCore.wakeLock != null && !recordCore.wakeLock.isHeld()) {
                recordCore.wakeLock.acquire();
            }
            // Recording starts through message 1 on the stream controller's work handler.
            if (streamController.workHandler != null) {
                streamController.workHandler.obtainMessage(1).sendToTarget();
            }
            started = true;
        } else {
            // The failure goes through recordListener.onError. That deletes the clip file already
            // created for this attempt and passes the code to the listener.
            if (recordCore.recordListener != null) {
                recordCore.recordListener.onError(checkResult);
            }
            started = false;
        }
        // recording is true only when all checks passed. recordListener.onStop sets it back to
        // false.
        recording = started;
    }

    /**
     * Is max reached ?
     *
     * @return the result
     */
    public final boolean isMaxReached() {
        // Uses maxDuration, which stays at 60000 until the first clip copies
        // configuredMaxDuration. playerCompleteListener sets currentDuration equal to it when the
        // music ends.
        return currentDuration >= maxDuration;
    }

    /**
     * Pause recording.
     */
    public final void pauseRecord() {
        // Music is paused first, so the player's timestamp stops where the clip ends.
        if (useMusic) {
            audioPlayer.pause();
        }
        // To make last frame avaiable
        BaseRenderer baseRender = renderView.getRenderer();
        // Refreshing the texture and marking the renderer dirty keeps the last camera frame on
        // screen. Any failure here is ignored, so recording still stops.
        if (baseRender instanceof PreviewRenderer) {
            PreviewRenderer previewRenderer = (PreviewRenderer) baseRender;
            if (previewRenderer.textureSource != null) {
                try {
                    previewRenderer.textureSource.updateTexture();
                    previewRenderer.dirty = true;
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        // The clip is not added here. It joins the list when recordListener.onStop runs.
        recordCore.stopRecord();
    }

    /**
     * Is min reached ?
     *
     * @return the result
     */
    public final boolean isMinReached() {
        return currentDuration >= minDuration;
    }

    /**
     * Delete the last video segment.
     *
     * @return the result
     */
    public final boolean deleteLastClip() {
        // Refused while a clip is recording, and when no clip exists.
        if (recording) {
            return false;
        }
        if (clips.size() == 0) {
            return false;
        }
        VideoClip lastClip = clips.removeLast();
        FileUtils.deleteFile(lastClip.path);
        // Both counters drop by the clip length. With clips of 3000 and 2000, totalDuration goes
        // from 5000 to 3000, and currentDuration drops by the same 2000.
        currentDuration -= lastClip.duration;
        totalDuration -= lastClip.duration;
        // When the last clip is gone, the listener gets reachZero directly, not through the main
        // handler, and the view's pictures are cleared.
        if (clips.size() == 0) {
            if (listener != null) {
                listener.reachZero();
            }
            if (renderView != null) {
                // Clear pictures
                renderView.setPKReplay();
            }
        }
        // Moves the music back by the removed clip's duration. A player at 5000 after clips of
        // 3000 and 2000 returns to 3000, so the next clip continues the music where the kept clips
        // end.
        if (useMusic) {
            long pts = audioPlayer.getPts() - lastClip.duration;
            audioPlayer.seekTo(pts);
        }
        return true;
    }

    /**
     * Set the camera effect.
     *
     * @param beautyEnabled beauty on off
     */
    public final void setBeautyEnabled(boolean beautyEnabled) {
        // Needs a render view. With no filter, turning beauty on swaps the plain lookup for the
        // beauty lookup. With a filter, the beauty lookup is off so the filter lookup stays.
        // Turning beauty off re-enables the plain lookup only when there is no filter.
        recordCore.cameraView.setBeauty(beautyEnabled);
        if (beautyEnabled) {
            if (recordCore.filterType == FilterType.NONE) {
                recordCore.setLookupEnabled(false);
                recordCore.cameraView.setBeautyLookup(true);
            } else {
                recordCore.cameraView.setBeautyLookup(false);
            }
        } else if (recordCore.filterType == FilterType.NONE) {
            recordCore.setLookupEnabled(true);
        }
    }

    /**
     * Set video filter.
     *
     * @param filterType filter type
     */
    public final void setFilter(FilterType filterType) {
        // Does nothing when the type is unchanged. NONE clears the lookup bitmap, then uses the
        // beauty lookup when beauty is on and the plain lookup otherwise. Any other type loads its
        // lookup bitmap from assets and turns the beauty lookup off.
        if (filterType != recordCore.filterType) {
            recordCore.filterType = filterType;
            if (recordCore.filterType == FilterType.NONE) {
                recordCore.cameraView.setLookup(null);
                if (recordCore.cameraView.isBeautyOn()) {
                    recordCore.cameraView.setBeautyLookup(true);
                } else {
                    recordCore.setLookupEnabled(true);
                }
            } else {
                Bitmap bitmap = FileUtils.readAssetBitmap(recordCore.context, filterType.lookupPath);
                recordCore.cameraView.setLookup(bitmap);
                recordCore.cameraView.setBeautyLookup(false);
            }
        }
    }

    /**
     * Combine all clips.
     */
    public final void combineClips() {
        // Error 11 covers both an empty clip list and a failure to create the output path.
        if (clips.size() == 0) {
            if (listener != null) {
                listener.onCombineError(11);
            }
            return;
        }
        // Add all video file
        LinkedList<String> filePaths = new LinkedList<>();
        // Paths are added in recording order, which is the order they are joined.
        for (VideoClip clip : clips) {
            filePaths.add(clip.path);
        }
        // Any earlier combined file is deleted before a new path is made, so repeated combines do
        // not leave old outputs behind.
        FileUtils.deleteFile(tempVideoPath);
        tempVideoPath = createVideoPath();
        if (TextUtils.isEmpty(tempVideoPath)) {
            if (listener != null) {
                listener.onCombineError(11);
            }
            return;
        }
        combiner.inputPaths = filePaths;
        combiner.outputPath = tempVideoPath;
        if (useMusic) {
            // With music, the clips' own audio is left out, because the music is muxed in after
            // combining.
            combiner.setAudioEnabled(false);
        } else {
            combiner.setAudioEnabled(true);
        }

        combiner.listener = combineListener;
        int result = combiner.prepare();
        // A nonzero prepare result is passed to the listener unchanged. When prepare succeeds but
        // the combiner is not both combining and idle, nothing starts and no callback follows.
        if (result != 0) {
            if (listener != null) {
                listener.onCombineError(result);
            }
        } else if (combiner.combining && combiner.idle) {
            // Offsets, timestamps and pending frame queues are cleared so data from an earlier
            // combine cannot leak into this one.
            combiner.timeOffset = 0L;
            combiner.videoTimeUs = 0L;
            combiner.audioTimeUs = 0L;
            combiner.pendingVideoInfos.clear();
            combiner.pendingAudioInfos.clear();
            combiner.pendingVideoBuffers.clear();
            combiner.pendingAudioBuffers.clear();
            // A single input is handled by SingleClipFinisher on its own thread instead of the
            // extractor.
            if (combiner.inputPaths.size() == 1) {
                Log.i("VideoCombiner", "Combine finished with one video.");
                new Thread(new SingleClipFinisher(combiner)).start();
            } else {
                combiner.currentExtractor.listener = combiner;
                combiner.currentExtractor.start();
                Log.i("VideoCombiner", "Combine start");
            }
            // Clearing idle marks the run as started, so a second call cannot start it again.
            combiner.idle = false;
        }
    }

    /**
     * Called when the music ends. currentDuration is forced to maxDuration so isMaxReached returns
     * true, and reachMax is posted to the main thread.
     */
    private AudioSpeedPlayer.OnPlayerCompleteListener playerCompleteListener =
            new AudioSpeedPlayer.OnPlayerCompleteListener() {
                @Override
                public void onComplete() {
                    currentDuration = maxDuration;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.reachMax();
                            }
                        }
                    });
                }
            };

    /**
     * Decides where the combined file goes. An interrupted combine deletes the temporary file and
     * gives no callback.
     */
    private VideoCombiner.OnVideoCombineListener combineListener = new VideoCombiner.OnVideoCombineListener() {
        @Override
        public void onFinish(boolean interrupted, long duration) {
            if (interrupted) {
                FileUtils.deleteFile(tempVideoPath);
            } else {
                // Without music or extra audio the combined video is the result
                if (!useMusic && (extractedAudioPath == null || hasAudioOverlay)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onCombineStop(tempVideoPath);
                            }
                        }
                    });
                    return;
                }
                // Recreate video file
                FileUtils.deleteFile(finalVideoPath);
                // Any earlier final file is deleted first. Failing to create the new path reports
                // error 14 directly on this callback's thread.
                finalVideoPath = createVideoPath();
                if (TextUtils.isEmpty(finalVideoPath)) {
                    if (listener != null) {
                        listener.onCombineError(14);
                    }
                } else if (useMusic || TextUtils.isEmpty(extractedAudioPath)) {
                    // Muxer by audioPlayer.outputPath
                    startMuxer(audioPlayer.outputPath);
                } else {
                    // Audio is extracted from extractedAudioPath into a new AAC file. If prepare
                    // or extraction fails, the original file is muxed instead.
                    mixedAudioPath = createAudioPath();
                    AudioExtractor extractor = new AudioExtractor(extractedAudioPath, mixedAudioPath);
                    extractor.listener = new AudioExtractor.AudioExtractorListener() {
                        @Override
                        public void onComplete() {
                            // Muxer by extractor output
                            startMuxer(mixedAudioPath);
                        }

                        @Override
                        public void onError() {
                            // Muxer by extractedAudioPath
                            startMuxer(extractedAudioPath);
                        }
                    };
                    int extractResult = extractor.prepare();
                    if (extractResult != 0) {
                        // Muxer by extractedAudioPath
                        startMuxer(extractedAudioPath);
                    } else {
                        extractor.start();
                    }
                }
                // Update config
                ConfigManager.getInstance().params.put("audio-mixed", "1");
            }
        }
    };

    final void startMuxer(String audioPath) {
        // The muxer joins the combined video, the chosen audio and the final path. A new muxer
        // replaces any earlier one, and cancelProcessing and release use the latest.
        this.muxer = new Mp4Muxer(tempVideoPath, audioPath, finalVideoPath);
        this.muxer.listener = muxerListener;
        Mp4Muxer muxer = this.muxer;
        // Any null path fails at once through muxerListener.onError. That deletes the temporary
        // and final files and posts error 14.
        if (muxer.secondaryPath != null && muxer.outputPath != null && muxer.inputPath != null) {
            try {
                // Extractor failures are only logged. They leave the extractor null, and the check
                // below then fails.
                muxer.audioExtractor = MediaCodecUtils.createExtractor(muxer.secondaryPath);
                muxer.audioTrackIndex = MediaCodecUtils.selectAudioTrack(muxer.audioExtractor);
            } catch (Exception e) {
                Logger.error(Mp4Muxer.logTag, Log.getStackTraceString(e));
            }
            try {
                muxer.videoExtractor = MediaCodecUtils.createExtractor(muxer.inputPath);
                muxer.videoTrackIndex = MediaCodecUtils.selectVideoTrack(muxer.videoExtractor);
            } catch (Exception e) {
                Logger.error(Mp4Muxer.logTag, Log.getStackTraceString(e));
            }
            // Both extractors must exist and at least one track must be found. A video with no
            // audio track is still muxed.
            if (muxer.audioExtractor != null && muxer.videoExtractor != null
                    && (muxer.audioTrackIndex != -1 || muxer.videoTrackIndex != -1)) {
                if (muxer.audioTrackIndex != -1) {
                    muxer.audioEnabled = true;
                }
                if (muxer.videoTrackIndex != -1) {
                    muxer.videoEnabled = true;
                    // The duration is in milliseconds and is multiplied by 1000 for the muxer
                    // and the audio cut, which count microseconds: 15000 gives 15,000,000.
                    muxer.durationUs = new MediaInfo(muxer.inputPath, false).duration * 1000L;
                }
                if (muxer.audioTrackIndex != -1) {
                    MediaFormat trackFormat = muxer.audioExtractor.getTrackFormat(muxer.audioTrackIndex);
                    ByteBuffer byteBuffer = trackFormat.getByteBuffer("csd-0");
                    // Audio without codec specific data is treated as ADTS
                    if (trackFormat.containsKey("is-adts") || byteBuffer == null) {
                        muxer.adts = true;
                    }
                    // The audio is cut to the video's duration, so music longer than the clips is
                    // trimmed. The ADTS flag decided above is passed to the transformer.
                    muxer.audioTransformer = new AudioCutTransformer(muxer.audioExtractor, trackFormat);
                    muxer.audioTransformer.cutFromStart(muxer.durationUs);
                    muxer.audioTransformer.setListener(muxer.audioListener);
                    muxer.audioTransformer.adts = muxer.adts;
                    muxer.audioTransformer.start();
                } else {
                    // With no audio track, audio is marked finished and skipped, so only the video
                    // thread runs.
                    muxer.audioEnabled = false;
                    muxer.audioFinished = true;
                    muxer.audioSkipped = true;
                }
                // The video extract thread starts last, after the audio transformer is running.
                muxer.videoExtractThread = muxer.new VideoExtractThread(muxer.videoExtractor);
                muxer.videoExtractThread.listener = muxer.videoListener;
                muxer.videoExtractThread.start();
            } else {
                Logger.error(Mp4Muxer.logTag, "transform video fail, no track");
                if (muxer.listener != null) {
                    muxer.listener.onError();
                }
            }
        } else {
            Logger.error(Mp4Muxer.logTag, "start fail, path is null");
            if (muxer.listener != null) {
                muxer.listener.onError();
            }
        }
    }

    private Mp4Processor.OnUpdateListener progressListener = new Mp4Processor.OnUpdateListener() {
        @Override
        public void onUpdate(final long currentTime) {
            // Total time is the time in the current clip plus all finished clips: totalDuration
            // 5000 and currentTime 1200 give 6200. The value only rises here, so a maximum set by
            // playerCompleteListener is not lowered.
            if (currentDuration < currentTime + totalDuration) {
                currentDuration = currentTime + totalDuration;
            }
            // Posted on every update once the threshold is met, so the listener can get reachMin
            // and reachMax many times.
            if (currentDuration >= minDuration) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.reachMin();
                        }
                    }
                });
            }
            if (currentDuration >= maxDuration) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.reachMax();
                        }
                    }
                });
            }
            // The time update is posted on every call and uses the fresh sum, not currentDuration.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRecordTimeUpdate(currentTime + totalDuration);
                    }
                }
            });
        }
    };

    private IRecordListener recordListener = new RecordListenerAdapter() {

        // Set when the first video or audio frame arrives in the current clip, and cleared after
        // each stop.
        private boolean hasMedia;

        @Override
        public void onStart() {
            // Start the music together with the recording
            if (useMusic) {
                // A playing or paused player resumes from where it stopped. Otherwise it starts
                // and seeks to seekPosition.
                if (audioPlayer.state == AudioSpeedPlayer.State.PLAY
                        || audioPlayer.state == AudioSpeedPlayer.State.PAUSE) {
                    audioPlayer.resume();
                } else {
                    audioPlayer.start();
                    audioPlayer.seekTo(seekPosition);
                }
            }
            if (listener != null) {
                listener.onRecordStart();
            }
        }

        @Override
        public void onFirstVideo() {
            hasMedia = true;
        }

        @Override
        public void onFirstAudio() {
            hasMedia = true;
        }

        @Override
        public void onStop() {
            // A clip with no frames loses its file and is not added. Otherwise its duration comes
            // from the processor and is added to the total and the list.
            if (!hasMedia) {
                FileUtils.deleteFile(currentClip.path);
            } else {
                // Remember clip duration
                currentClip.duration = processor.getDuration();
                totalDuration += currentClip.duration;
                clips.add(currentClip);
            }
            recording = false;
            if (listener != null) {
                listener.onRecordStop(hasMedia);
            }
            hasMedia = false;
        }

        @Override
        public void onError(int error) {
            // The clip file is deleted and the error code is passed on unchanged.
            FileUtils.deleteFile(currentClip.path);
            if (listener != null) {
                listener.onRecordError(error);
            }
        }

    };

    private Mp4Muxer.OnMp4MuxerListener muxerListener = new Mp4Muxer.OnMp4MuxerListener() {
        @Override
        public void onProgress(final int progress) {
            // no impl.
        }

        @Override
        public void onFinished() {
            // The temporary combined file is deleted once muxing finishes, and only the final path
            // is delivered.
            FileUtils.deleteFile(tempVideoPath);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCombineStop(finalVideoPath);
                    }
                }
            });
        }

        @Override
        public void onInterrupted() {
            // An interrupt deletes both files and sends no callback.
            FileUtils.deleteFile(tempVideoPath);
            FileUtils.deleteFile(finalVideoPath);
        }

        @Override
        public void onError() {
            // Deletes both files and posts error 14, the same code as a final path failure.
            FileUtils.deleteFile(tempVideoPath);
            FileUtils.deleteFile(finalVideoPath);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCombineError(14);
                    }
                }
            });
        }
    };

    /**
     * Create video path for each segment.
     *
     * @return the video path
     */
    final String createVideoPath() {
        File videoFile;
        // Returns null when FileUtils cannot create the file. Callers check the result with
        // TextUtils.isEmpty.
        videoFile = FileUtils.createMediaFile(context, StoragePaths.videoDir, FileUtils.MEDIA_TYPE_VIDEO);
        if (videoFile == null) {
            return null;
        }
        return videoFile.getAbsolutePath();
    }

    final String createAudioPath() {
        // Same as createVideoPath, for an AAC file.
        File audioFile = FileUtils.createAacFile(context);
        if (audioFile == null) {
            return null;
        }
        return audioFile.getAbsolutePath();
    }

    /**
     * Cancel video processing.
     */
    public final void cancelProcessing() {
        // Cancels the combiner and any muxer created so far. Its callbacks then clean up the
        // files.
        combiner.cancel();
        if (muxer != null) {
            muxer.cancel();
        }
    }

    /**
     * Release.
     */
    public final void release() {
        // Pending main-thread tasks are cancelled first, so no posted callback runs after release.
        mainHandler.cancelAll();
        // Delete temporary file
        FileUtils.deleteFile(tempAudioPath);
        FileUtils.deleteFile(mixedAudioPath);
        combiner.cancel();
        if (muxer != null) {
            muxer.cancel();
        }
        recordCore.stopRecord();
        recordCore.release();
        recordCore.wakeLock = null;
        // The camera singleton is cleared and gets the default configuration again.
        // setCameraConfiguration must be called again before the next use.
        CameraHolder.getInstance().releaseCamera();
        CameraHolder holder = CameraHolder.getInstance();
        holder.camera = null;
        holder.surfaceTexture = null;
        holder.configuration = CameraConfiguration.createDefault();
        recordCore.opened = false;
        StreamController streamController = recordCore.streamController;
        if (streamController.workHandler != null) {
            // The stream controller's work handler gets message 5.
            streamController.workHandler.obtainMessage(5).sendToTarget();
        }
        audioPlayer.release();
        firstSegment = true;
        // Clips are deleted from the end only when no clip is recording. deleteLastClip always
        // removes one clip in that state, so the loop ends. The last deletion still calls
        // reachZero, because that call is not posted.
        if (!recording) {
            // Make sure we can delete every segment successfully.
            while (clips.size() > 0) {
                deleteLastClip();
            }
        }
    }

}
