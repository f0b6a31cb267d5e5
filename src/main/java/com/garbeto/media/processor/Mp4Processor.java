package com.garbeto.media.processor;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.codec.Logger;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.shortvideo.sample.EncodedSample;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Writes one recorded clip to outputPath with MediaMuxer. The muxer starts once the formats of
 * every needed stream are known; samples that come earlier are copied and written then. Each
 * stream's timestamps are moved to start at 0. updateListener gets the clip's length in
 * milliseconds as video (or, without video, audio) is written.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class Mp4Processor implements IProcessor {
    private static final String TAG = "Mp4Processor";

    public String outputPath;
    public OnUpdateListener updateListener;

    private boolean needVideo = true;
    private boolean needAudio = true;
    private MediaMuxer muxer;
    private boolean muxerStarted;
    private boolean muxerFailed;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private long firstVideoUs = -1;
    private long firstAudioUs = -1;
    private long lastVideoUs = -1;
    private long lastAudioUs = -1;
    private long durationMs;
    private final LinkedList<EncodedSample> pendingVideo = new LinkedList<>();
    private final LinkedList<EncodedSample> pendingAudio = new LinkedList<>();

    public interface OnUpdateListener {
        void onUpdate(long currentMs);
    }

    @Override
    public synchronized void setNeedVideoAudio(boolean video, boolean audio) {
        needVideo = video;
        needAudio = audio;
    }

    @Override
    public synchronized void start() {
        releaseMuxer();
        videoFormat = null;
        audioFormat = null;
        videoTrack = -1;
        audioTrack = -1;
        firstVideoUs = -1;
        firstAudioUs = -1;
        lastVideoUs = -1;
        lastAudioUs = -1;
        durationMs = 0;
        muxerFailed = false;
        pendingVideo.clear();
        pendingAudio.clear();
    }

    @Override
    public synchronized void stop() {
        releaseMuxer();
        pendingVideo.clear();
        pendingAudio.clear();
    }

    /**
     * Length of the last clip in milliseconds, from its first to its last written sample.
     */
    public synchronized long getDuration() {
        return durationMs;
    }

    @Override
    public synchronized void onVideoFormatChange(MediaFormat format) {
        videoFormat = format;
        startMuxerIfReady();
    }

    @Override
    public synchronized void onAudioFormatChange(MediaFormat format) {
        audioFormat = format;
        startMuxerIfReady();
    }

    @Override
    public void onVideoData(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (!isMediaSample(info)) {
            return;
        }
        long currentMs;
        synchronized (this) {
            if (!needVideo || muxerFailed) {
                return;
            }
            if (!muxerStarted) {
                pendingVideo.add(MediaCodecUtils.copyFrame(buffer, info));
                return;
            }
            writeVideo(buffer, info);
            currentMs = durationMs;
        }
        if (updateListener != null) {
            updateListener.onUpdate(currentMs);
        }
    }

    @Override
    public void onAudioData(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (!isMediaSample(info)) {
            return;
        }
        long currentMs;
        synchronized (this) {
            if (!needAudio || muxerFailed) {
                return;
            }
            if (!muxerStarted) {
                pendingAudio.add(MediaCodecUtils.copyFrame(buffer, info));
                return;
            }
            writeAudio(buffer, info);
            currentMs = durationMs;
        }
        if (!needVideo && updateListener != null) {
            updateListener.onUpdate(currentMs);
        }
    }

    private static boolean isMediaSample(MediaCodec.BufferInfo info) {
        return info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0;
    }

    private void startMuxerIfReady() {
        if (muxerStarted || muxerFailed || (needVideo && videoFormat == null) || (needAudio && audioFormat == null)) {
            return;
        }
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (needVideo) {
                videoTrack = muxer.addTrack(videoFormat);
            }
            if (needAudio) {
                audioTrack = muxer.addTrack(audioFormat);
            }
            muxer.start();
            muxerStarted = true;
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            releaseMuxer();
            muxerFailed = true;
            pendingVideo.clear();
            pendingAudio.clear();
            return;
        }
        while (!pendingVideo.isEmpty()) {
            EncodedSample sample = pendingVideo.poll();
            writeVideo(sample.buffer, sample.info);
        }
        while (!pendingAudio.isEmpty()) {
            EncodedSample sample = pendingAudio.poll();
            writeAudio(sample.buffer, sample.info);
        }
    }

    private void writeVideo(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (firstVideoUs < 0) {
            firstVideoUs = info.presentationTimeUs;
        }
        long pts = info.presentationTimeUs - firstVideoUs;
        if (pts < 0) {
            return;
        }
        write(videoTrack, buffer, info, pts);
        // Frames may come out of order (B-frames), so the length follows the latest time.
        lastVideoUs = Math.max(lastVideoUs, pts);
        durationMs = lastVideoUs / 1000;
    }

    private void writeAudio(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (firstAudioUs < 0) {
            firstAudioUs = info.presentationTimeUs;
        }
        long pts = info.presentationTimeUs - firstAudioUs;
        // The muxer needs rising audio timestamps.
        if (pts <= lastAudioUs) {
            return;
        }
        lastAudioUs = pts;
        write(audioTrack, buffer, info, pts);
        if (!needVideo) {
            durationMs = pts / 1000;
        }
    }

    private void write(int track, ByteBuffer buffer, MediaCodec.BufferInfo info, long pts) {
        MediaCodec.BufferInfo out = new MediaCodec.BufferInfo();
        out.set(info.offset, info.size, pts, info.flags);
        try {
            muxer.writeSampleData(track, buffer, out);
        } catch (RuntimeException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }

    private void releaseMuxer() {
        if (muxer != null) {
            try {
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (RuntimeException e) {
                Logger.error(TAG, Log.getStackTraceString(e));
            }
            try {
                muxer.release();
            } catch (RuntimeException e) {
                Logger.error(TAG, Log.getStackTraceString(e));
            }
            muxer = null;
        }
        muxerStarted = false;
    }
}
