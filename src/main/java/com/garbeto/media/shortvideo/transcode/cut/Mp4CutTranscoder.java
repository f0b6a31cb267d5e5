/*
 * Cuts one MP4 file down to a set of kept time segments and re-encodes it to a new MP4. Video
 * frames are decoded into a SurfaceTexture and drawn with OpenGL, either onto the encoder's input
 * surface or into a pixel buffer that is converted to YUV and queued by hand. Audio goes through
 * AudioCutTransformer, or through FileAudioComposer when music mixing is on. Encoded samples from
 * both streams meet in one MediaMuxer; samples that arrive before every present track has a format
 * are queued and written once the muxer starts. Callers set sizes, paths and ranges, then call
 * prepare(), which must return 10000 before start() does anything; tryFinish() releases resources
 * once both streams are done and tells the listener.
 */
package com.garbeto.media.shortvideo.transcode.cut;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLSurface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.codec.Logger;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.facade.effect.SpeedRamp;
import com.garbeto.media.facade.effect.TimeWarpSettings;
import com.garbeto.media.jni.LFGlJni;
import com.garbeto.media.opengl.BitmapDrawer;
import com.garbeto.media.opengl.EglCore;
import com.garbeto.media.opengl.ExternalTextureFilter;
import com.garbeto.media.opengl.FallbackRenderer;
import com.garbeto.media.opengl.FilterRenderer;
import com.garbeto.media.opengl.MatrixUtils;
import com.garbeto.media.opengl.SurfaceTextureHolder;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.garbeto.media.shortvideo.effect.EffectInfo;
import com.garbeto.media.shortvideo.sample.EncodedSample;
import com.garbeto.media.shortvideo.transcode.AudioComposer;
import com.garbeto.media.shortvideo.transcode.FileAudioComposer;
import com.garbeto.media.shortvideo.transcode.Mp4VideoEncoder;
import com.garbeto.media.videocodec.VideoCodecUtils;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * MediaMuxer and Surface-input encoding need API level 18, so the class is marked for that level.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class Mp4CutTranscoder {
    /**
     * Monitor shared by frameListener, which sets frameAvailable when a decoded frame reaches the
     * texture, and decoderListener, which waits on it and clears the flag before drawing.
     */
    private final Object frameLock = new Object();
    private int videoTrackIndex;
    private int audioTrackIndex;
    /**
     * The four pending lists work as two pairs: the entry at each position of a buffer list
     * belongs to the info at the same position. They hold samples produced while the muxer was not
     * yet started.
     */
    private LinkedList<ByteBuffer> pendingVideoBuffers;
    private LinkedList<MediaCodec.BufferInfo> pendingVideoInfos;
    private LinkedList<ByteBuffer> pendingAudioBuffers;
    private LinkedList<MediaCodec.BufferInfo> pendingAudioInfos;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private MediaExtractor audioExtractor;
    private Surface encoderSurface;
    private EglCore eglCore;
    private EGLSurface eglSurface;
    private SurfaceTextureHolder decodeTexture;
    private SurfaceTextureHolder fallbackTexture;
    private ExternalTextureFilter glRenderer;
    /**
     * Reused for every frame. decodeTexture fills it just before glRenderer draws.
     */
    private float[] transformMatrix = MatrixUtils.identityMatrix();
    private FilterRenderer encoderRender;
    public BitmapDrawer effectRender;
    private BitmapDrawer watermarkRender;
    public Bitmap overlayBitmap;
    public Bitmap watermarkBitmap;
    public int watermarkHeight;
    private MediaMuxer muxer;
    private FallbackRenderer pixelReader;

    private boolean muxerStarted;
    private Mp4VideoCutDecoder videoDecoder;
    private Mp4VideoEncoder videoEncoder;
    private boolean frameAvailable;
    private String inputPath;
    private String outputPath;
    public int maxBitrate;
    /**
     * Compared with the source bitrate divided by 1000 in configureTracks. A value below this, or
     * above maxBitrate, is replaced by a default chosen from the frame size.
     */
    public static int minBitrate = 500;
    private int targetWidth;
    private int targetHeight;
    public float volume = 1.0f;
    private int rotation;
    private int srcWidth;
    private int srcHeight;
    private boolean hasVideo;
    private boolean hasAudio;
    private int videoProgress = 0;
    private int audioProgress = 0;
    /**
     * The done flags and released start as true, so a prepared instance may start. start() clears
     * them and tryFinish() sets released again after a run.
     */
    private boolean videoEncodeDone = true;
    private boolean videoDecodeDone = true;
    private boolean audioDone = true;
    private boolean released = true;
    private boolean encodeCancelled = false;
    public OnTranscodeListener transcodeListener;
    private boolean useInputSurface = false;
    private int lastProgress;
    public SpeedRamp timeEffect;
    public TimeWarpSettings cutEffect;
    private AudioCutTransformer audioTransformer;
    private FileAudioComposer audioComposer;
    public boolean useMusicComposer = false;
    private Context context;
    public EffectInfo musicEffect;
    private boolean prepared;
    /**
     * Selects how setCutRange and configureTracks read ranges: true means segments are the ranges
     * to keep, false means cutRanges are the ranges to remove.
     */
    private boolean singleRange = true;
    private ArrayList<TimeRange> segments = new ArrayList<>();
    /**
     * Sum of kept segment lengths, in the same microsecond units as presentationTimeUs. Progress
     * uses it as the denominator.
     */
    private long totalDuration;
    private List<Long[]> cutRanges = new ArrayList<>();
    public boolean cropToFill = false;
    private boolean overlayEnabled = false;
    private float overlayX;
    private float overlayY;
    private float overlayWidth;
    private float overlayHeight;
    public boolean hasWatermark = false;
    /**
     * Text built in configureTracks from the kept ranges and recorded as metadata with the volume
     * in prepare.
     */
    private String segmentDescription;

    public Mp4CutTranscoder(Context context) {
        this.context = context;
    }

    /**
     * Both values must be non-zero, or prepare returns 10003.
     */
    public final void setTargetSize(int w, int h) {
        targetWidth = w;
        targetHeight = h;
    }

    /**
     * Turns on the overlay path. configureTracks then encodes at the target size and samples only
     * this rectangle of the source through custom texture coordinates.
     */
    public final void setOverlay(int x, int y, int w, int h) {
        overlayEnabled = true;
        overlayX = x;
        overlayY = y;
        overlayWidth = w;
        overlayHeight = h;
    }

    public final void setPaths(String input, String output) {
        inputPath = input;
        outputPath = output;
    }

    /**
     * Replaces, rather than appends to, the relevant list with a single range. True keeps
     * [startUs, endUs]; false removes it from the whole duration.
     */
    public final void setCutRange(long startUs, long endUs, boolean singleRange) {
        this.singleRange = singleRange;
        if (singleRange) {
            ArrayList<TimeRange> list = new ArrayList<>();
            list.add(new TimeRange(startUs, endUs));
            segments = list;
        } else {
            List<Long[]> list = new ArrayList<>();
            list.add(new Long[]{startUs, endUs});
            cutRanges = list;
        }
    }

    /**
     * Each pair must be non-null, have two values, have start ≤ end, start ≥ 0, and an end no
     * earlier than the previous end. For example, [0,2],[5,9] passes, but [0,5],[3,4] fails
     * because 4 < 5. A null or empty list passes.
     */
    private boolean validateCutRanges() {
        if (cutRanges == null || cutRanges.size() == 0) {
            return true;
        }
        long startTime = 0;
        for (int i = 0; i < cutRanges.size(); i++) {
            Long[] item = cutRanges.get(i);
            if (item == null || item.length != 2 || item[0] > item[1] || item[0] < 0 || item[1] < startTime) {
                return false;
            }
            startTime = item[1];
        }
        return true;
    }

    /**
     * Checks run in a fixed order and the first failure wins: 10003 for a zero size, 10001 for a
     * missing path or file, 10002 for bad cut ranges, 10004 when neither track is found, 10007
     * when the muxer can't be created, then any code from configureTracks.
     */
    public final int prepare() {
        prepared = false;
        if (targetHeight == 0 || targetWidth == 0) {
            return 10003;
        }
        if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath)) {
            return 10001;
        }
        if (!new File(inputPath).exists()) {
            return 10001;
        }
        if (!validateCutRanges()) {
            return 10002;
        }

        // This local shadows the field. Two extractors are opened on the same file, so audio and
        // video can each seek and read on their own.
        int audioTrackIndex = -1;

        try {
            audioExtractor = MediaCodecUtils.createExtractor(inputPath);

            audioTrackIndex = MediaCodecUtils.selectAudioTrack(audioExtractor);
        } catch (Exception e) {
            Logger.error("Mp4Transcoder", "get audio track error:" + Log.getStackTraceString(e));
        }
        int videoTrackIndex = -1;
        try {
            videoExtractor = MediaCodecUtils.createExtractor(inputPath);
            videoTrackIndex = MediaCodecUtils.selectVideoTrack(videoExtractor);
        } catch (Exception e) {
            Logger.error("Mp4Transcoder", "get video track error:" + Log.getStackTraceString(e));
        }
        if (audioTrackIndex == -1 && videoTrackIndex == -1) {
            return 10004;
        }
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            e.printStackTrace();
            return 10007;
        }
        int r;
        // Must run before the audio setup below, because it rebuilds segments and totalDuration
        // and the audio transformer receives that same segments list.
        r = configureTracks(videoTrackIndex);
        if (r != 10000) {
            return r;
        }

        MediaFormat audioFormat = null;
        if (audioTrackIndex != -1) {
            hasAudio = true;
            audioFormat = audioExtractor.getTrackFormat(audioTrackIndex);
            new StringBuilder("Copy audio, format:").append(audioFormat);
            MetaDataBuilder.getInstance().putMetaData(MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"), "audioFormat", audioFormat.toString());
        }
        MetaDataBuilder.getInstance().putMetaData(MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"), "audioTrack", String.valueOf(audioTrackIndex));

        if (hasAudio) {
            // With music mixing on, FileAudioComposer takes over the extractor and musicEffect
            // must be non-null. Otherwise AudioCutTransformer cuts the source audio to the same
            // segments as the video.
            if (useMusicComposer) {
                MediaInfo audioMi = new MediaInfo(inputPath, false);
                audioComposer = new FileAudioComposer(context, audioExtractor, musicEffect, audioMi.duration);
                audioComposer.composeListener = audioComposerListener;
                audioComposer.setVolumes(volume, musicEffect.speed);
                audioComposer.prepare();

                MetaDataBuilder.getInstance().putMetaData(MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"), "music", volume + ":" + musicEffect.speed + "," + musicEffect.startTime + "-" + musicEffect.endTime);
            } else {
                audioTransformer = new AudioCutTransformer(audioExtractor, audioFormat);
                audioTransformer.setSegments(segments);
                audioTransformer.setListener(audioTransformerListener);
                audioTransformer.gain = volume;
                // At the default volume of 1.0 gain stays off; only volumes under 0.9 turn it on.
                if (audioTransformer.gain < 0.9f) {
                    audioTransformer.gainEnabled = true;
                }
                String audioType = audioFormat.getString(MediaFormat.KEY_MIME);
                // For MPEG audio the transformer is switched to copyOnly mode.
                if (audioType.equals(MediaFormat.MIMETYPE_AUDIO_MPEG)) {
                    audioTransformer.copyOnly = true;
                }
                MetaDataBuilder.getInstance().putMetaData(MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"), "audio", volume + segmentDescription);
            }
        }

        // The queues are recreated here because tryFinish sets most of them to null, so each run
        // needs a new prepare().
        this.pendingVideoBuffers = new LinkedList<>();
        this.pendingVideoInfos = new LinkedList<>();
        this.pendingAudioBuffers = new LinkedList<>();
        this.pendingAudioInfos = new LinkedList<>();

        prepared = true;
        return 10000;
    }

    /**
     * Does nothing unless prepare succeeded and no run is active. The decoder codec is started
     * before its thread, and the encoder is told whether it gets buffer input, which is the case
     * when no input surface was made.
     */
    public final void start() {
        if (!prepared) {
            return;
        }
        if (!released) {
            return;
        }

        muxerStarted = false;
        videoEncodeDone = false;
        videoDecodeDone = false;
        audioDone = false;
        released = false;
        encodeCancelled = false;

        lastProgress = 0;

        if (hasVideo) {
            videoDecoder.codec.start();
            videoDecoder.decodeThread.start();
            videoEncoder.start(!useInputSurface);
        }
        if (hasAudio) {
            if (useMusicComposer) {
                audioComposer.start();
            } else {
                audioTransformer.start();
            }
        }
    }

    /**
     * Only raises the decode thread's cancel flag and stops the audio side. Resources are freed
     * later through the finish callbacks and tryFinish, which then reports onInterrupted when the
     * cancelled flag was passed through.
     */
    public final void pause() {
        if (!videoDecodeDone) {
            if (hasVideo && videoDecoder != null) {
                videoDecoder.decodeThread.cancelled = true;
            }
        }

        if (!audioDone) {
            if (hasAudio) {
                if (audioTransformer != null) {
                    audioTransformer.cancel();
                }
                if (audioComposer != null) {
                    audioComposer.stop();
                }
            }
        }
    }

    /**
     * Works out the kept segments, the output size and the bitrate, then builds the decoder,
     * encoder and GL pipeline. Returns 10000, or 10005 or 10006 when a codec can't be created, or
     * 10008 when there is no video track.
     */
    private int configureTracks(int srcVideoTrackIndex) {
        MediaInfo mi = new MediaInfo(inputPath, false);

        srcWidth = mi.width;
        srcHeight = mi.height;
        // The media info duration is scaled by 1000 so it can be compared with segment bounds and
        // presentation times in microseconds.
        long duration = mi.duration * 1000L;

        if (segments == null) {
            segments = new ArrayList<>();
        }
        totalDuration = 0;
        if (singleRange) {
            if (segments.size() == 0) {
                segments.add(new TimeRange(0, duration));
                segmentDescription = segmentDescription + "0-" + duration;
                totalDuration += duration;
            } else {
                for (TimeRange segment : segments) {
                    segmentDescription = segmentDescription + ";" + segment.startUs + "-" + segment.endUs;
                    totalDuration += segment.durationUs;
                }
            }
        } else {
            // the cut ranges are removed; the gaps between them become the kept segments
            segments = new ArrayList<>();
            // Example with duration 10 and cut ranges [0,2],[5,7]: the first range starts at 0, so
            // startTime becomes 2. The second range adds [2,5] and sets startTime to 7. Because it
            // is the last range and 7 < 10, it also adds [7,10], so totalDuration is 3 + 3 = 6. A
            // single cut [3,6] instead gives [0,3] and [6,10].
            long startTime = 0;
            for (int i = 0; i < cutRanges.size(); i++) {
                Long[] item = cutRanges.get(i);
                if (i == 0 && 0 == item[0]) {
                    startTime = item[1];
                    if ((cutRanges.size() - 1 == i) && (item[1] < duration)) {
                        segments.add(new TimeRange(item[1], duration));
                        segmentDescription = segmentDescription + "," + item[1] + "-" + duration;
                        totalDuration += duration - item[1];
                    }
                } else {
                    segments.add(new TimeRange(startTime, item[0]));
                    totalDuration += item[0] - startTime;
                    segmentDescription = segmentDescription + "," + startTime + "-" + item[0];
                    startTime = item[1];
                    if ((cutRanges.size() - 1 == i) && (item[1] < duration)) {
                        segments.add(new TimeRange(item[1], duration));
                        totalDuration += duration - item[1];
                        segmentDescription = segmentDescription + "," + item[1] + "-" + duration;
                    }
                }
            }
        }
        int sourceRotation = mi.rotation;
        int sourceBitrate = mi.bitrate / 1000;

        // Combined rotation of the caller's extra rotation and the stream's own. For example, 90 +
        // 270 gives 0, so no axis swap is needed.
        int total = (rotation + sourceRotation) % 360;


        MetaDataBuilder.getInstance().putMetaData(MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"), "org-size", "" + srcWidth + "x" + srcHeight);
        MetaDataBuilder.getInstance().putMetaData(MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"), "deg-br", sourceRotation + "-" + (sourceBitrate));


        // Example: a 720x1280 source whose bitrate is out of range has a short edge of 720, so it
        // gets 4000. With maxBitrate left at 0, any positive source bitrate counts as too high.
        if (sourceBitrate < minBitrate || sourceBitrate > maxBitrate) {
            int minEdge = Math.min(srcWidth, srcHeight);
            if (minEdge < 360) {
                sourceBitrate = 2500;
            } else if (minEdge < 540) {
                sourceBitrate = 3000;
            } else if (minEdge < 720) {
                sourceBitrate = 3500;
            } else {
                sourceBitrate = 4000;
            }
        }

        VideoConfig videoConfig;
        // With an overlay or watermark, the output uses the target size as given. Otherwise it is
        // derived from the source size below.
        if (overlayEnabled || hasWatermark) {
            VideoConfig.Builder builder = new VideoConfig.Builder();
            VideoConfig.Builder sized = builder.setSize(targetWidth, targetHeight);
            sized.bitRate = sourceBitrate;
            sized.iFrameInterval = 1;
            videoConfig = builder.build();
        } else {
            VideoConfig.Builder builder = new VideoConfig.Builder();
            int outWidth;
            int outHeight;
            // Sources tagged 90 or 270 are displayed with width and height swapped, so the swapped
            // size is what gets fitted.
            if (mi.rotation != 90 && mi.rotation != 270) {
                outWidth = mi.width;
                outHeight = mi.height;
            } else {
                outWidth = mi.height;
                outHeight = mi.width;
            }
            int longEdge = Math.max(outWidth, outHeight);
            int shortEdge = Math.min(outWidth, outHeight);
            int longTarget = Math.max(targetWidth, targetHeight);
            int shortTarget = Math.min(targetWidth, targetHeight);
            // scale down to fit into the target size, keeping the aspect ratio
            if (longEdge > longTarget || shortEdge > shortTarget) {
                float longScale = (float) longEdge / longTarget;
                float shortScale = (float) shortEdge / shortTarget;
                float scale = longScale < shortScale ? shortScale : longScale;
                int scaledLong = (int) (longEdge / scale);
                int scaledShort = (int) (shortEdge / scale);
                if (outWidth > outHeight) {
                    outHeight = scaledShort;
                    outWidth = scaledLong;
                } else {
                    outHeight = scaledLong;
                    outWidth = scaledShort;
                }
            }
            if (rotation == 90 || rotation == 270) {
                int swap = outWidth;
                outWidth = outHeight;
                outHeight = swap;
            }
            // The first assignment makes outWidth the long edge, so the second also takes that
            // value and the output becomes a square. For example, 720x1280 becomes 1280x1280.
            if (cropToFill) {
                outWidth = Math.max(outWidth, outHeight);
                outHeight = Math.max(outWidth, outHeight);
            }
            VideoConfig.Builder sized = builder.setSize(outWidth, outHeight);
            sized.bitRate = sourceBitrate;
            sized.iFrameInterval = 1;
            videoConfig = builder.build();
        }

        MediaCodec decodec;
        if (srcVideoTrackIndex != -1) {
            hasVideo = true;
            MediaFormat srcVideoFormat = videoExtractor.getTrackFormat(srcVideoTrackIndex);
            // The rotation key is rewritten only when an extra rotation was requested; otherwise
            // the decoder gets the stream's own format unchanged.
            if (rotation > 0) {
                srcVideoFormat.setInteger(MediaFormat.KEY_ROTATION, total);
            }
            new StringBuilder("Copy video format:").append(srcVideoFormat);

            MediaFormat avcFormat = MediaCodecUtils.createAvcFormat(videoConfig);

            MetaDataBuilder.getInstance().putMetaData(MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"), "vid-form", srcVideoFormat.toString());

            if (hasVideo) {
                String videoType = srcVideoFormat.getString(MediaFormat.KEY_MIME);
                try {
                    decodec = MediaCodec.createDecoderByType(videoType);
                } catch (IOException e) {
                    new StringBuilder("Prepare video fail, can not init decode MediaCodec:").append(Log.getStackTraceString(e));
                    return 10005;
                }

                String encodeType = avcFormat.getString(MediaFormat.KEY_MIME);
                MediaCodec encode;
                try {
                    // If the encoder can't be created, the decoder that was just made is released
                    // before returning 10006.
                    encode = MediaCodec.createEncoderByType(encodeType);
                } catch (IOException e) {
                    decodec.release();
                    new StringBuilder("Prepare fail, can not init encode MediaCodec:").append(Log.getStackTraceString(e));
                    return 10006;
                }
                encode.configure(avcFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                videoEncoder = new Mp4VideoEncoder(encode);
                // Surface input is tried first. When it throws, the configured encoder can't be
                // reused, so it is released and a new one is configured with an explicit YUV color
                // format.
                try {
                    encoderSurface = videoEncoder.codec.createInputSurface();
                    useInputSurface = true;
                } catch (Throwable e) {
                    // no input surface: fall back to feeding converted frame buffers
                    try {
                        encode.release();
                    } catch (Throwable e2) {
                        //ignore
                    }
                    try {
                        encode = MediaCodec.createEncoderByType(encodeType);
                    } catch (IOException ex) {
                    }
                    encoderSurface = null;
                    useInputSurface = false;
                    // The chosen color format is stored on the encoder. Per frame, decoderListener
                    // uses it to pick the I420 or NV12 converter.
                    int colorFormat = VideoCodecUtils.selectColorFormat();
                    avcFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                    encode.configure(avcFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    videoEncoder = new Mp4VideoEncoder(encode);
                    videoEncoder.colorFormat = colorFormat;
                    new StringBuilder("get encode surface fail:").append(Log.getStackTraceString(e));
                }
                MetaDataBuilder.getInstance().putMetaData(MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"), "srf-sup", useInputSurface ? "1" : "0");

                // The EGL target is either the encoder's own input surface or, on the buffer path,
                // an offscreen SurfaceTexture surface that is only drawn into and then read back.
                eglCore = new EglCore();
                if (!useInputSurface || encoderSurface == null) {
                    fallbackTexture = new SurfaceTextureHolder();
                    eglSurface = eglCore.createWindowSurface(fallbackTexture.surface);
                } else {
                    eglSurface = eglCore.createWindowSurface(encoderSurface);
                }
                // The context must be current on this thread to create the textures and programs
                // below. It is made non-current again at the end so the decode callback thread can
                // bind it for each frame.
                eglCore.makeCurrent(eglSurface);
                decodeTexture = new SurfaceTextureHolder();
                decodeTexture.setFrameListener(frameListener);

                // The decoder renders into decodeTexture's surface, and each rendered frame fires
                // frameListener.
                decodec.configure(srcVideoFormat, decodeTexture.surface, null, 0);
                videoDecoder = new Mp4VideoCutDecoder(videoExtractor, decodec);
                // The decode thread gets the same segments list, which it walks to decide what to
                // feed the decoder.
                videoDecoder.decodeThread = new Mp4VideoCutDecoder.DecodeThread(videoDecoder.codec, videoDecoder.extractor, segments);
                glRenderer = new ExternalTextureFilter();
                glRenderer.setInputTexture(decodeTexture.textureId);
                glRenderer.setSize(srcWidth, srcHeight);

                // Below Lollipop the stream rotation is applied in GL by the renderer rather than
                // left to later handling.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    glRenderer.rotation = -sourceRotation;
                }

                glRenderer.initialize();

                int targetW = MediaCodecUtils.alignTo16(videoConfig.width);
                int targetH = MediaCodecUtils.alignTo16(videoConfig.height);
                // Two-pass drawing: glRenderer turns the external decoder texture into its output
                // texture, and encoderRender or pixelReader draws that texture at the encoded
                // size.
                if (useInputSurface) {
                    encoderRender = new FilterRenderer();
                    if (cropToFill) {
                        encoderRender.setInputSize(targetW, targetW);
                    } else {
                        if (total == 90 || total == 270) {
                            encoderRender.setInputSize(srcHeight, srcWidth);
                        } else {
                            encoderRender.setInputSize(srcWidth, srcHeight);
                        }
                    }
                    encoderRender.setOutputSize(targetW, targetH);
                    // With a watermark, the video is drawn into a viewport watermarkHeight rows
                    // shorter than the target, leaving those rows for watermarkRender, which draws
                    // after it each frame.
                    if (hasWatermark) {
                        watermarkRender = new BitmapDrawer();
                        watermarkRender.setViewSize(targetWidth, targetHeight);
                        watermarkRender.setBitmap(watermarkBitmap, false);
                        watermarkRender.initialize();

                        encoderRender.flipY = true;
                        encoderRender.setViewport(0, 0, targetWidth, targetHeight - watermarkHeight);
                        encoderRender.setInputSize(targetWidth, targetHeight - watermarkHeight);
                        encoderRender.setOutputSize(targetWidth, targetHeight - watermarkHeight);
                    }
                    // The overlay rectangle is turned into texture coordinates against the
                    // displayed size. Y is flipped because texture coordinates grow upward.
                    // Example: height 1280, overlayY 100 and overlayHeight 400 give t values from
                    // 1180/1280 down to 780/1280.
                    if (overlayEnabled) {
                        int width = 0;
                        int height = 0;

                        if (total == 90 || total == 270) {
                            width = srcHeight;
                            height = srcWidth;
                        } else {
                            width = srcWidth;
                            height = srcHeight;
                        }

                        // These locals shadow the fields and take the aligned sizes crosswise,
                        // height into width and width into height. Only their minimum and maximum
                        // are used, for the viewport.
                        int targetWidth = MediaCodecUtils.alignTo16(targetH);
                        int targetHeight = MediaCodecUtils.alignTo16(targetW);

                        float top = height - overlayY;

                        float texCoords[] = new float[]{overlayX / width, top / height, overlayX / width, (top - overlayHeight) / height, (overlayWidth + overlayX) / width, top / height, (overlayX + overlayWidth) / width, (top - overlayHeight) / height};

                        // Four vertices with two floats each take 32 bytes. Native byte order is
                        // needed for GL to read the direct buffer, and the position is reset to 0
                        // so drawing starts at the first vertex.
                        ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(32);
                        texCoordBytes.order(ByteOrder.nativeOrder());
                        FloatBuffer texCoordBuffer = texCoordBytes.asFloatBuffer();
                        texCoordBuffer.put(texCoords);
                        ((Buffer) texCoordBuffer).position(0);
                        encoderRender.texCoordBuffer = texCoordBuffer;
                        encoderRender.flipY = true;
                        encoderRender.setViewport(0, 0, Math.min(targetHeight, targetWidth), Math.max(targetHeight, targetWidth));
                    } else if (cropToFill) {
                        int viewWidth;
                        int viewHeight;
                        if (srcWidth > srcHeight) {
                            viewWidth = (MediaCodecUtils.alignTo16(srcHeight * targetW / srcWidth));
                            viewHeight = targetW;
                        } else {
                            viewHeight = MediaCodecUtils.alignTo16(srcWidth * targetH / srcHeight);
                            viewWidth = targetH;
                        }

                        encoderRender.flipY = true;
                        if ((srcWidth > srcHeight && (total == 90 || total == 270)) || (srcWidth < srcHeight && total == 0)) {
                            encoderRender.setViewport(Math.abs(viewHeight - viewWidth) / 2, 0, Math.min(viewHeight, viewWidth), Math.max(viewHeight, viewWidth));//竖渲染横，需要crop
                        } else {
                            encoderRender.setViewport(0, Math.abs(viewHeight - viewWidth) / 2, Math.max(viewHeight, viewWidth), Math.min(viewHeight, viewWidth));//横渲染竖,需要crop
                        }
                    } else if (total == 90 || total == 270) {
                        encoderRender.setInputSize(srcHeight, srcWidth);
                    } else {
                        encoderRender.setInputSize(srcWidth, srcHeight);
                    }
                    // The final pass reads glRenderer's 2D output texture, not the decoder's
                    // external texture.
                    encoderRender.textureId = glRenderer.outputTextures[0];
                    encoderRender.setOverlay(overlayBitmap);

                    encoderRender.init();
                    if (effectRender != null) {
                        effectRender.setViewSize(targetW, targetH);
                        effectRender.initialize();
                    }
                } else {
                    // Buffer path: FallbackRenderer draws the same output texture offscreen, and
                    // its pixels are read back per frame. It also flips X when cropping, which the
                    // surface path does not.
                    pixelReader = new FallbackRenderer(glRenderer.outputTextures[0], overlayBitmap);
                    if (total == 90 || total == 270) {
                        if (cropToFill) {
                            pixelReader.setInputSize(targetH, targetW);
                        } else {
                            pixelReader.setInputSize(srcHeight, srcWidth);
                        }
                    } else if (cropToFill) {
                        pixelReader.setInputSize(targetH, targetH);
                    } else {
                        pixelReader.setInputSize(srcWidth, srcHeight);
                    }
                    pixelReader.setOutputSize(targetW, targetH);
                    if (cropToFill) {
                        int viewWidth;
                        int viewHeight;

                        if (srcWidth > srcHeight) {
                            viewWidth = (MediaCodecUtils.alignTo16(srcHeight * targetW / srcWidth));
                            viewHeight = targetW;
                        } else {
                            viewHeight = (MediaCodecUtils.alignTo16(srcWidth * targetH / srcHeight));
                            viewWidth = targetH;
                        }

                        pixelReader.flipX = true;
                        pixelReader.flipY = true;
                        if ((srcWidth > srcHeight && (total == 90 || total == 270)) || (srcWidth < srcHeight && total == 0)) {
                            pixelReader.setViewport(Math.abs(viewHeight - viewWidth) / 2, 0, Math.min(viewHeight, viewWidth), Math.max(viewHeight, viewWidth));//竖渲染横，需要crop
                        } else {
                            pixelReader.setViewport(0, Math.abs(viewHeight - viewWidth) / 2, Math.max(viewHeight, viewWidth), Math.min(viewHeight, viewWidth));//横渲染竖,需要crop
                        }
                    }

                    // The encoder's width and height are the destination size the RGBA to YUV
                    // converters are given.
                    videoEncoder.width = targetW;
                    videoEncoder.height = targetH;
                    pixelReader.enabled = false;
                    if (effectRender != null) {
                        effectRender.setViewSize(targetW, targetH);
                        pixelReader.paster = effectRender;
                    }
                    pixelReader.initialize();
                }

                // Listeners are attached only after every object they touch exists, because frames
                // can't flow until start().
                videoEncoder.setListener(encoderListener);
                videoDecoder.decodeThread.listener = decoderListener;

                eglCore.makeNothingCurrent();
            }
        } else {
            return 10008;
        }
        return 10000;
    }

    /**
     * Runs once per decoded buffer on the decode thread. It maps time, waits for the frame to
     * reach the texture, draws it, and either presents it to the encoder surface or converts and
     * queues it as YUV.
     */
    private Mp4VideoCutDecoder.DecoderListener decoderListener = new Mp4VideoCutDecoder.DecoderListener() {
        @Override
        public void onVideoDecode(MediaCodec.BufferInfo info) {
            long presentationUs = info.presentationTimeUs;
            if (cutEffect != null) {
                // Once a frame passes the current window end and windows remain, the effect moves
                // to the next window, the extractor seeks to its start and the codec is flushed.
                // The current frame is then dropped without drawing.
                if (info.presentationTimeUs > cutEffect.endTime) {
                    if (!cutEffect.isComplete()) {
                        cutEffect.advance();
                        videoDecoder.extractor.seekTo(cutEffect.startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        videoDecoder.codec.flush();
                        return;
                    }
                }
                presentationUs = cutEffect.mapTime(info.presentationTimeUs);

                TimeRange firstSegment = segments.get(0);
                TimeRange lastSegment = segments.get(segments.size() - 1);

                // Stops decoding once the mapped time has run past the full span from the first
                // segment's start to the last segment's end.
                if (presentationUs - firstSegment.startUs > lastSegment.endUs - firstSegment.startUs) {
                    videoDecoder.decodeThread.stopRequested = true;
                }
            }

            eglCore.makeCurrent(eglSurface);

            // wait until the decoded frame reaches the surface texture
            synchronized (frameLock) {
                // Waits in 500 ms slices until frameListener sets the flag, so a missed notify
                // can't stall the loop forever. Clearing the flag afterwards means the next frame
                // needs a new signal.
                while (!frameAvailable) {
                    try {
                        frameLock.wait(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                frameAvailable = false;
            }
            decodeTexture.getTransformMatrix(transformMatrix);
            glRenderer.draw(transformMatrix);
            if (useInputSurface) {
                encoderRender.draw();

                if (effectRender != null) {
                    effectRender.draw();
                }
                if (watermarkRender != null) {
                    watermarkRender.draw();
                }
                // EGL presentation time is in nanoseconds, so the microsecond time is multiplied
                // by 1000.
                eglCore.setPresentationTime(eglSurface, presentationUs * 1000);
                eglCore.swapBuffers(eglSurface);
            } else {
                pixelReader.draw();
                if (pixelReader.readPixels()) {
                    ByteBuffer result = pixelReader.pixelBuffer;
                    // Reading the pixels as little-endian ints and writing them into a big-endian
                    // buffer reverses the byte order within each 4-byte pixel.
                    ByteBuffer temp = ByteBuffer.allocate(result.capacity());
                    temp.asIntBuffer().put(result.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer());
                    Mp4VideoEncoder encoder = videoEncoder;
                    byte[] rgba = temp.array();
                    int frameWidth = pixelReader.outputWidth;
                    int frameHeight = pixelReader.outputHeight;
                    byte[] yuv;
                    switch (encoder.colorFormat) {
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                            yuv = LFGlJni.convertRGBA2I420(rgba, frameWidth, frameHeight, encoder.width, encoder.height, false, 0);
                            break;
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                            yuv = LFGlJni.convertRGBA2NV12(rgba, frameWidth, frameHeight, encoder.width, encoder.height, false, 0);
                            break;
                        default:
                            Log.e("Mp4VideoEncoder", "transcode unsupport colorFormat!");
                            yuv = null;
                            break;
                    }
                    int inputIndex;
                    // Retries with a 12 ms timeout until the encoder frees an input buffer, which
                    // holds the decode thread back until the encoder catches up.
                    do {
                        inputIndex = encoder.codec.dequeueInputBuffer(12000L);
                    } while (inputIndex < 0);
                    if (yuv != null) {
                        ByteBuffer input = encoder.inputBuffers[inputIndex];
                        ((Buffer) input).clear();
                        input.put(yuv, 0, yuv.length);
                        encoder.codec.queueInputBuffer(inputIndex, 0, yuv.length, presentationUs, 0);
                    } else {
                        Log.e("Mp4VideoEncoder", "transcode convert frame buffer return null!");
                    }
                }
            }
            eglCore.makeNothingCurrent();
        }

        @Override
        public void onDecodeFinished(boolean cancelled) {
            videoDecodeDone = true;
            videoEncoder.finish(cancelled);
        }
    };

    /**
     * Signals frameLock waiters. It throws if a second frame arrives before the previous one was
     * consumed, since that frame would otherwise be overwritten unseen.
     */
    private SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            synchronized (frameLock) {
                if (frameAvailable) {
                    throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
                }
                frameAvailable = true;
                frameLock.notifyAll();
            }
        }
    };

    /**
     * Synchronized because audio and video callbacks call it from different threads. Only a
     * changed value reaches the listener.
     */
    private synchronized void reportProgress(int progress) {
        if (Math.abs(progress - lastProgress) > 0) {
            lastProgress = progress;
            new StringBuilder("Progress: ").append(lastProgress);
            if (transcodeListener != null) {
                transcodeListener.onProgress(lastProgress);
            }
        }
    }

    /**
     * Runs its body once per run, guarded by released, and only when every present stream is done.
     * encodeCancelled holds the value from whichever finish callback set it last, which decides
     * between onInterrupted and onFinished.
     */
    private synchronized void tryFinish() {
        if ((videoEncodeDone || !hasVideo) && (audioDone || !hasAudio) && !released) {
            this.released = true;
            if (audioExtractor != null) {
                audioExtractor.release();
                audioExtractor = null;
            }
            if (videoExtractor != null) {
                videoExtractor.release();
                videoExtractor = null;
            }
            if (pendingVideoInfos != null) {
                pendingVideoInfos.clear();
                pendingVideoInfos = null;
            }
            if (pendingAudioBuffers != null) {
                pendingAudioBuffers.clear();
                pendingAudioBuffers = null;
            }
            if (pendingAudioInfos != null) {
                pendingAudioInfos.clear();
                pendingAudioInfos = null;
            }

            if (eglSurface != null) {
                eglCore.destroySurface(eglSurface);
                eglSurface = null;
            }

            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            if (encoderSurface != null) {
                encoderSurface.release();
                encoderSurface = null;
            }

            if (muxer != null) {
                muxer.release();
                muxer = null;
            }
            if (decodeTexture != null) {
                decodeTexture.release();
                decodeTexture = null;
            }
            if (fallbackTexture != null) {
                fallbackTexture.release();
                fallbackTexture = null;
            }
            if (glRenderer != null) {
                glRenderer.release();
                glRenderer = null;
            }
            if (encodeCancelled) {
                if (transcodeListener != null) {
                    transcodeListener.onInterrupted();
                }
            } else {
                if (transcodeListener != null) {
                    transcodeListener.onFinished();
                }
            }
        }
    }

    private Mp4VideoEncoder.EncoderListener encoderListener = new Mp4VideoEncoder.EncoderListener() {
        @Override
        public void onVideoData(ByteBuffer byteBuffer, MediaCodec.BufferInfo info) {
            writeVideoSample(byteBuffer, info);
            // The time used here has already been changed in place by timeEffect inside
            // writeVideoSample. Example: first segment start 2, totalDuration 6, time 5 gives (5 −
            // 2) × 100 / 6 = 50.
            videoProgress = (int) ((info.presentationTimeUs - segments.get(0).startUs) * 100 / totalDuration);
            new StringBuilder("onVideoData mVideoProgress=").append(videoProgress);
            // Progress is reported only when this stream is not ahead of audio, so the listener
            // follows the slower stream.
            if (videoProgress <= audioProgress) {
                reportProgress(videoProgress);
            }
        }

        @Override
        public void onVideoFormatChange(MediaFormat format) {
            new StringBuilder("Video format arrive:").append(format);
            videoFormat = format;
            tryStartMuxer();
        }

        @Override
        public void onEncodeFinished(boolean cancelled) {
            videoEncodeDone = true;
            encodeCancelled = cancelled;
            if (hasAudio) {
                // Audio samples still queued for interleaving are written before finishing,
                // because no later video sample will trigger drainAudioUntil for them.
                drainAudioSamples();
            }
            tryFinish();
        }
    };
    private AudioCutTransformer.AudioTransformerListener audioTransformerListener = new AudioCutTransformer.AudioTransformerListener() {
        // Holds the last written audio time. Samples whose time is not greater, including a first
        // sample at 0, are skipped.
        private long lastPres;

        @Override
        public void onAudioData(ByteBuffer byteBuffer, MediaCodec.BufferInfo info) {
            if (info.presentationTimeUs > lastPres) {
                lastPres = info.presentationTimeUs;
                writeAudioSample(byteBuffer, info);
                audioProgress = (int) ((info.presentationTimeUs - segments.get(0).startUs) * 100 / totalDuration);
                if (audioProgress <= videoProgress) {
                    reportProgress(audioProgress);
                }
            }
        }

        @Override
        public void onAudioFormatChange(MediaFormat format) {
            new StringBuilder("Audio format arrive:").append(format);
            audioFormat = format;
            tryStartMuxer();
        }

        @Override
        public void onAudioFinished(boolean cancelled) {
            audioDone = true;
            encodeCancelled = cancelled;
            tryFinish();
        }
    };

    private AudioComposer.AudioComposeListener audioComposerListener = new AudioComposer.AudioComposeListener() {
        @Override
        public void onAudioCompose(ByteBuffer byteBuffer, MediaCodec.BufferInfo info) {
            if (info.size > 0) {
                writeAudioSample(byteBuffer, info);
            }
        }

        @Override
        public void onFinished(boolean cancelled) {
            audioDone = true;
            encodeCancelled = cancelled;
            tryFinish();
        }

        @Override
        public void onAudioFormatChange(MediaFormat format) {
            new StringBuilder("Audio format arrive:").append(format);
            audioFormat = format;
            tryStartMuxer();
        }

        @Override
        public void onProgress(float progress) {
            // The composer reports a fraction, scaled here to a 0–100 value.
            audioProgress = (int) (progress * 100);
            new StringBuilder("mAudioProgress:").append(audioProgress);
            if (audioProgress <= videoProgress) {
                reportProgress(audioProgress);
            }
        }
    };

    /**
     * Tracks must all be added before start(), so this waits until each present stream has a
     * format. If adding audio throws, audio is dropped and the file is written as video only.
     * After start, queued video is written first; queued audio is left for drainAudioUntil to
     * interleave unless there is no video.
     */
    private synchronized void tryStartMuxer() {
        if (!muxerStarted && (videoFormat != null || !hasVideo) && (audioFormat != null || !hasAudio)) {
            if (hasVideo) {
                videoTrackIndex = muxer.addTrack(videoFormat);
            }
            if (hasAudio) {
                try {
                    audioTrackIndex = muxer.addTrack(audioFormat);
                } catch (Exception e) {
                    Logger.error("Mp4Transcoder", "audio track error:" + Log.getStackTraceString(e));
                    audioTrackIndex = 0;
                    audioFormat = null;
                    hasAudio = false;
                }
            }
            muxer.start();

            muxerStarted = true;
            if (hasVideo) {
                drainVideoSamples();
            } else if (hasAudio) {
                drainAudioSamples();
            }
        }
    }

    /**
     * With the muxer running, queued audio earlier than this video sample is written first, then
     * queued video, then this sample, keeping samples in time order across tracks.
     */
    private synchronized void writeVideoSample(ByteBuffer byteBuffer, MediaCodec.BufferInfo info) {
        if (timeEffect != null) {
            long newTime = timeEffect.mapTime(info.presentationTimeUs);
            info.presentationTimeUs = newTime;
        }
        if (!muxerStarted) {
            cacheVideoSample(byteBuffer, info);
        } else {
            if (hasAudio) {
                drainAudioUntil(info);
            }
            drainVideoSamples();
            if (info.size > 0) {
                muxer.writeSampleData(videoTrackIndex, byteBuffer, info);
            }
        }
    }

    /**
     * Stores the buffer and info returned by copyFrame in the paired queues until the muxer
     * starts.
     */
    private synchronized void cacheVideoSample(ByteBuffer byteBuffer, MediaCodec.BufferInfo info) {
        EncodedSample sample = MediaCodecUtils.copyFrame(byteBuffer, info);
        pendingVideoInfos.add(sample.info);
        pendingVideoBuffers.add(sample.buffer);
    }

    /**
     * Writes queued audio strictly earlier than the given video time and stops at the first sample
     * that isn't, leaving the rest queued in order.
     */
    private synchronized void drainAudioUntil(MediaCodec.BufferInfo info) {
        MediaCodec.BufferInfo audioInfo;
        while ((audioInfo = pendingAudioInfos.peek()) != null) {
            if (audioInfo.presentationTimeUs < info.presentationTimeUs) {
                ByteBuffer byteBuffer = pendingAudioBuffers.poll();
                audioInfo = pendingAudioInfos.poll();
                muxer.writeSampleData(audioTrackIndex, byteBuffer, audioInfo);
            } else {
                break;
            }
        }
    }

    /**
     * Empties the video queues. Zero-size entries are taken off but not written.
     */
    private synchronized void drainVideoSamples() {
        MediaCodec.BufferInfo cached;
        while ((cached = pendingVideoInfos.poll()) != null) {
            ByteBuffer byteBuffer = pendingVideoBuffers.poll();
            if (cached.size > 0) {
                muxer.writeSampleData(videoTrackIndex, byteBuffer, cached);
            }
        }
    }

    /**
     * Samples are dropped once hasAudio is false, which includes after tryStartMuxer failed to add
     * the audio track. When running, queued audio goes first so earlier samples stay ahead.
     */
    private synchronized void writeAudioSample(ByteBuffer byteBuffer, MediaCodec.BufferInfo info) {
        if (!hasAudio) {
            return;
        }
        if (!muxerStarted) {
            cacheAudioSample(byteBuffer, info);
        } else {
            if (info.size > 0 && info.presentationTimeUs >= 0) {
                drainAudioSamples();
                muxer.writeSampleData(audioTrackIndex, byteBuffer, info);
            }
        }
    }

    private synchronized void cacheAudioSample(ByteBuffer byteBuffer, MediaCodec.BufferInfo info) {
        EncodedSample sample = MediaCodecUtils.copyFrame(byteBuffer, info);
        pendingAudioInfos.add(sample.info);
        pendingAudioBuffers.add(sample.buffer);
    }

    /**
     * Empties the audio queues. Entries with no data or a negative time are taken off but not
     * written.
     */
    private synchronized void drainAudioSamples() {
        MediaCodec.BufferInfo audioInfo;
        while ((audioInfo = pendingAudioInfos.poll()) != null) {
            ByteBuffer byteBuffer = pendingAudioBuffers.poll();
            if (audioInfo.size > 0 && audioInfo.presentationTimeUs >= 0) {
                muxer.writeSampleData(audioTrackIndex, byteBuffer, audioInfo);
            }
        }
    }

    /**
     * tryFinish calls exactly one of onFinished or onInterrupted per completed run.
     */
    public interface OnTranscodeListener {
        void onProgress(int progress);

        void onFinished();

        void onInterrupted();
    }

    /**
     * Separate extractor for the video track, read by the decode thread and also seeked by
     * decoderListener, then released in tryFinish.
     */
    private MediaExtractor videoExtractor;
}
