/*
 * Joins several media files into one MP4 by copying their encoded samples into a MediaMuxer,
 * without re-encoding. prepare() resets state, opens the first usable clip through
 * startNextClip(), and creates the muxer when there is more than one input, but it does not start
 * the extractor. onExtractFinish attaches this object as listener and starts each following clip.
 * As the extractor's listener, it adds tracks and starts the muxer once the needed formats arrive,
 * queuing copies of samples that arrive earlier. Every timestamp is shifted by timeOffset, which
 * becomes the later of the last written video and audio times each time a clip ends. When no clip
 * is left, onFinish is posted through mainHandler.
 */
package com.garbeto.media.shortvideo.combine;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.garbeto.media.codec.HandlerTaskQueue;
import com.garbeto.media.codec.Logger;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.device.DeviceModels;
import com.garbeto.media.shortvideo.sample.EncodedSample;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class VideoCombiner implements VideoClipExtractor.VideoClipExtractorListener {

    public List<String> inputPaths;
    public String outputPath;
    public OnVideoCombineListener listener;

    public VideoClipExtractor currentExtractor;

    /**
     * combining is set by prepare() and cleared by notifyFinish. idle is set true on finish and
     * gates cancel().
     */
    public boolean combining, idle = true;

    HandlerTaskQueue mainHandler;

    /**
     * Output time in microseconds at which the current clip begins. videoTimeUs and audioTimeUs
     * hold the last timestamp written to each track.
     */
    public long timeOffset;
    public long videoTimeUs;
    public long audioTimeUs;

    /**
     * Samples that arrive before the muxer starts, paired index by index with the matching info
     * lists.
     */
    public LinkedList<ByteBuffer> pendingVideoBuffers;
    public LinkedList<MediaCodec.BufferInfo> pendingVideoInfos;
    public LinkedList<ByteBuffer> pendingAudioBuffers;
    public LinkedList<MediaCodec.BufferInfo> pendingAudioInfos;

    private MediaMuxer muxer;
    /**
     * inputIndex points at the next entry of inputPaths to try.
     */
    private int videoTrack, audioTrack, inputIndex;
    private MediaFormat videoFormat, audioFormat;
    /**
     * hasVideo and hasAudio decide which tracks the muxer waits for; both default to true.
     */
    private boolean muxerStarted, hasVideo = true, hasAudio = true;

    public VideoCombiner() {
        mainHandler = new HandlerTaskQueue(Looper.getMainLooper());
    }

    public final void setAudioEnabled(boolean enabled) {
        // Video stays enabled. Disabling audio drops audio samples and lets the muxer start
        // without an audio format.
        hasVideo = true;
        hasAudio = enabled;
    }

    /**
     * @return 0 on success, 11 if there is no usable source, 12 if no output path is set,
     * 13 if the muxer could not be created
     */
    public final int prepare() {
        int code;
        // On affected devices an AVC decoder is created and released once before combining.
        if (DeviceModels.isHuaweiEva()) {
            MediaCodec mediaCodec = null;
            try {
                mediaCodec = MediaCodec.createDecoderByType("video/avc");
            } catch (Throwable e) {
                Logger.error("VideoCombiner", Log.getStackTraceString(e));
            } finally {
                try {
                    if (null != mediaCodec) {
                        mediaCodec.release();
                    }
                } catch (Throwable e) {
                    Logger.error("VideoCombiner", Log.getStackTraceString(e));
                }
            }
        }
        // Counters and formats are reset so the combiner can be prepared again. muxerStarted is
        // reset only by releaseMuxer().
        inputIndex = 0;
        timeOffset = 0;
        videoTimeUs = 0;
        audioTimeUs = 0;
        videoFormat = null;
        audioFormat = null;
        if (inputPaths == null || inputPaths.size() == 0) {
            code = 11;
        } else if (TextUtils.isEmpty(outputPath)) {
            code = 12;
        } else {
            Log.i("VideoCombiner", "prepare combine videos:" + inputPaths.size());
            code = 0;
            // With a single input, no extractor or muxer is created here, yet the pending lists
            // and combining flag are still set.
            if (inputPaths.size() > 1) {
                // Skips inputs whose extractor fails to prepare, and returns 11 when none can be
                // opened.
                if (!startNextClip()) {
                    return 11;
                }
                try {
                    muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 13;
                }
            }
            combining = true;
            pendingVideoBuffers = new LinkedList<>();
            pendingVideoInfos = new LinkedList<>();
            pendingAudioBuffers = new LinkedList<>();
            pendingAudioInfos = new LinkedList<>();
        }
        return code;
    }

    @Override
    public final void onAudioFormat(MediaFormat format) {
        // Each clip's extractor reports its formats, but tracks are added only once. For later
        // clips these assignments only replace the stored values, since muxerStarted is already
        // true.
        audioFormat = format;
        tryStartMuxer();
    }

    @Override
    public final void onVideoFormat(MediaFormat format) {
        videoFormat = format;
        tryStartMuxer();
    }

    @Override
    public final synchronized void onAudioData(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Empty and codec-config samples are never written.
        if (info.size == 0) {
            return;
        }
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        // With audio disabled, the sample is discarded.
        if (hasAudio) {
            writeAudioSample(buffer, info);
        }
    }

    @Override
    public final synchronized void onVideoData(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (info.size == 0) {
            return;
        }
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        writeVideoSample(buffer, info);
    }

    @Override
    public final void onExtractFinish(boolean cancelled) {
        // Example: a clip ending with video at 4,966,000 us and audio at 5,000,000 us sets
        // timeOffset to 5,000,000, and the next clip's timestamps are shifted by that amount.
        timeOffset = videoTimeUs > audioTimeUs ? videoTimeUs : audioTimeUs;
        if (cancelled) {
            notifyFinish(cancelled, timeOffset);
        } else {
            // Example: with timeOffset at 5,000,000 and the next clip starting at pts 0, its first
            // video sample is written at 5,009,643 us, because 5,000,000 is not more than 9643 us
            // past videoTimeUs.
            videoTimeUs = timeOffset;
            audioTimeUs = timeOffset;
            if (startNextClip()) {
                currentExtractor.listener = this;
                currentExtractor.start();
            } else {
                notifyFinish(false, timeOffset);
            }
            new StringBuilder("Clips start time: ")
                    .append(timeOffset)
                    .toString();
        }
    }

    private boolean startNextClip() {
        // Loops until a clip prepares successfully. inputIndex advances either way, so a failed
        // path is not retried in this run.
        while (inputIndex != inputPaths.size()) {
            currentExtractor = new VideoClipExtractor();
            currentExtractor.sourcePath = inputPaths.get(inputIndex);
            int ret = currentExtractor.prepare();
            ++inputIndex;
            if (ret == 0) {
                return true;
            }
        }
        return false;
    }

    private void notifyFinish(final boolean cancelled, long currentTime) {
        idle = true;
        combining = false;
        inputIndex = 0;
        releaseMuxer();
        // currentTime is in microseconds and integer division reports milliseconds; for example,
        // 10,009,643 us becomes 10009.
        final long durationMs = currentTime / 1000;
        if (listener != null) {
            // mainHandler is built on the main looper, so onFinish is not called on the extract
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    listener.onFinish(cancelled, durationMs);
                }
            });
        }
    }

    /**
     * Synchronized with the write methods, so a sample cannot be queued after the flush has
     * drained the lists. Video is added and flushed before audio.
     */
    private synchronized void tryStartMuxer() {
        if (!muxerStarted) {
            if ((videoFormat != null || !hasVideo)
                    && (audioFormat != null || !hasAudio)) {
                if (hasVideo) {
                    // Relies on the muxer created in prepare(), which happens only with more than
                    // one input.
                    videoTrack = muxer.addTrack(videoFormat);
                }
                if (hasAudio) {
                    audioTrack = muxer.addTrack(audioFormat);
                }
                muxer.start();
                muxerStarted = true;
                if (hasVideo) {
                    flushVideoQueue();
                }
                if (hasAudio) {
                    flushAudioQueue();
                }
                new StringBuilder("Combine Muxer start,VT:")
                        .append(videoTrack)
                        .append(", AT:")
                        .append(audioTrack)
                        .toString();
            }
        }
    }

    private synchronized void releaseMuxer() {
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            muxer = null;
        }
        muxerStarted = false;
    }

    private synchronized void writeVideoSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (!muxerStarted) {
            queueVideoSample(buffer, info);
        } else {
            // Example: with videoTimeUs at 1,000,000 and an incoming shifted time of 1,005,000,
            // the sample is written at 1,009,643.
            long time = info.presentationTimeUs + timeOffset;
            // After the first sample, timestamps advance by at least 9643 us.
            if (time <= (videoTimeUs + 9643L) && videoTimeUs != 0) {
                time = videoTimeUs + 9643L;
            }
            videoTimeUs = time;
            // The adjusted time is written back into info, so the caller's BufferInfo is modified.
            info.presentationTimeUs = videoTimeUs;
            try {
                muxer.writeSampleData(videoTrack, buffer, info);
            } catch (IllegalArgumentException e) {
                // Rethrown with the track index appended to the message.
                throw new IllegalArgumentException(e.getMessage() + "[vt:" + videoTrack + "]");
            }
        }
    }

    private synchronized void queueVideoSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        EncodedSample es = MediaCodecUtils.copyFrame(buffer, info);
        // Info and buffer are appended in the same order so flushVideoQueue can poll them as
        // pairs.
        pendingVideoInfos.add(es.info);
        pendingVideoBuffers.add(es.buffer);
    }

    private synchronized void flushVideoQueue() {
        while (true) {
            MediaCodec.BufferInfo info = pendingVideoInfos.poll();
            if (info == null) {
                break;
            }
            // muxerStarted is already true when this runs, so each sample goes to the muxer rather
            // than back into the queue.
            writeVideoSample(pendingVideoBuffers.poll(), info);
        }
    }

    private synchronized void writeAudioSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (!muxerStarted) {
            queueAudioSample(buffer, info);
        } else {
            // Same timeline shift and 9643 us minimum step as video, tracked separately in
            // audioTimeUs.
            long time = info.presentationTimeUs + timeOffset;
            // After the first sample, timestamps advance by at least 9643 us.
            if (time <= (audioTimeUs + 9643L) && audioTimeUs != 0) {
                time = audioTimeUs + 9643L;
            }
            audioTimeUs = time;
            info.presentationTimeUs = audioTimeUs;
            try {
                muxer.writeSampleData(audioTrack, buffer, info);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(e.getMessage() + "[at:" + audioTrack + "]");
            }
        }
    }

    private synchronized void queueAudioSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        EncodedSample es = MediaCodecUtils.copyFrame(buffer, info);
        pendingAudioInfos.add(es.info);
        pendingAudioBuffers.add(es.buffer);
    }

    private synchronized void flushAudioQueue() {
        while (true) {
            MediaCodec.BufferInfo info = pendingAudioInfos.poll();
            if (info == null) {
                break;
            }
            writeAudioSample(pendingAudioBuffers.poll(), info);
        }
    }

    public final void cancel() {
        if (!idle) {
            if (currentExtractor != null) {
                // Detaches the listener first, so the extract threads' finish callbacks no longer
                // reach this combiner. It then sets cancelled and waits, without a timeout, for
                // both threads to end.
                currentExtractor.listener = null;
                // Only an extractor that has not yet reported completion is cancelled and joined.
                if (!currentExtractor.finished) {
                    currentExtractor.cancelled = true;
                    if (currentExtractor.videoThread != null) {
                        try {
                            currentExtractor.videoThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (currentExtractor.audioThread != null) {
                        try {
                            currentExtractor.audioThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            Log.i("VideoCombiner", "cancel combine");
        }
    }

    public interface OnVideoCombineListener {
        void onFinish(boolean canceled, long duration);
    }
}
