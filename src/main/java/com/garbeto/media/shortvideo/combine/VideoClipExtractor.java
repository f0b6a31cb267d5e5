/*
 * Reads the encoded samples of one media file and pushes them, undecoded, to a listener. prepare()
 * opens separate extractors for the audio and video tracks of sourcePath. start() then runs one
 * thread per present track; each thread reports the track format, then every sample in order, then
 * releases its extractor. The two threads share the finish state: each marks its track done under
 * this object's monitor, and whichever finishes last triggers a single onExtractFinish call.
 * Setting cancelled makes both threads stop after their current sample.
 */
package com.garbeto.media.shortvideo.combine;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.garbeto.media.codec.MediaCodecUtils;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class VideoClipExtractor {

    public VideoClipExtractorListener listener;
    String sourcePath;
    /**
     * Two extractors on the same file let the audio and video threads read independently.
     */
    MediaExtractor videoExtractor, audioExtractor;
    VideoExtractThread videoThread;
    AudioExtractThread audioThread;

    /**
     * audioDone and videoDone start true and are reset by start(). running is set by a successful
     * prepare() and cleared when both tracks finish.
     */
    private boolean hasVideo, hasAudio, audioDone = true, videoDone = true, running = false;
    /**
     * finished stops start() from launching a second run while threads are active. cancelled is
     * set from outside and read by both threads after each sample.
     */
    boolean finished = true, cancelled = false;
    /**
     * -1 means the track was not found, or its extractor could not be opened.
     */
    int audioTrackIndex = -1, videoTrackIndex = -1;

    public VideoClipExtractor() {
    }

    /**
     * @return 0 on success, 1 if no source path is set, 2 if the source has neither audio nor video track
     */
    public final int prepare() {
        int code = 1;
        if (!TextUtils.isEmpty(sourcePath)) {
            code = 0;
            // Each extractor is opened in its own try, so a failure on one track still lets the
            // other be used. A failed open leaves that index at -1.
            try {
                audioExtractor = MediaCodecUtils.createExtractor(sourcePath);
                audioTrackIndex = MediaCodecUtils.selectAudioTrack(audioExtractor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                videoExtractor = MediaCodecUtils.createExtractor(sourcePath);
                videoTrackIndex = MediaCodecUtils.selectVideoTrack(videoExtractor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (audioTrackIndex == -1 && videoTrackIndex == -1) {
                code = 2;
            } else {
                if (audioTrackIndex != -1) {
                    hasAudio = true;
                }
                if (videoTrackIndex != -1) {
                    hasVideo = true;
                }
                // running here only means prepared; start() requires it.
                running = true;
            }
        }
        return code;
    }

    public final void start() {
        if (running && finished) {
            finished = false;
            // Both done flags are cleared even for a missing track, because checkFinished treats
            // an absent track as done.
            audioDone = false;
            videoDone = false;
            if (hasVideo) {
                videoThread = new VideoExtractThread();
                videoThread.start();
            }
            if (hasAudio) {
                audioThread = new AudioExtractThread();
                audioThread.start();
            }
        }
    }

    /**
     * Sends the video format, then every video sample from time 0, to the listener.
     */
    final class VideoExtractThread extends Thread {

        @Override
        public final void run() {
            MediaFormat format = videoExtractor.getTrackFormat(videoTrackIndex);
            if (listener != null) {
                listener.onVideoFormat(format);
            }
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // One 500 KiB buffer and one BufferInfo are reused for every sample, so listeners must
            // use or copy the data during the callback.
            ByteBuffer sampleBuffer = ByteBuffer.allocate(500 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                // The read comes before the advance check, so the last sample is delivered before
                // advance() returns false.
                int size = videoExtractor.readSampleData(sampleBuffer, 0);
                long timeUs = videoExtractor.getSampleTime();
                int flags = videoExtractor.getSampleFlags();
                info.size = size;
                info.offset = 0;
                info.flags = flags;
                info.presentationTimeUs = timeUs;
                if (listener != null) {
                    listener.onVideoData(sampleBuffer, info);
                }
                boolean eof = !videoExtractor.advance();
                // A cancel is seen only after the current sample has been delivered. Both exits go
                // through markVideoDone, so the finish callback still fires.
                if (eof || cancelled) {
                    markVideoDone();
                    break;
                }
            }
            videoExtractor.release();
        }
    }

    /**
     * Mirrors the video thread for the audio track, with a buffer sized from the track format.
     */
    final class AudioExtractThread extends Thread {

        @Override
        public final void run() {
            MediaFormat format = audioExtractor.getTrackFormat(audioTrackIndex);
            if (listener != null) {
                listener.onAudioFormat(format);
            }
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // The audio sample buffer is at least 5 KiB, or the track's max input size if larger,
            // and is reused the same way.
            int bufferSize = 5 * 1024;
            if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            }
            ByteBuffer sampleBuffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = audioExtractor.readSampleData(sampleBuffer, 0);
                long timeUs = audioExtractor.getSampleTime();
                int flags = audioExtractor.getSampleFlags();
                info.size = size;
                info.offset = 0;
                info.flags = flags;
                info.presentationTimeUs = timeUs;
                if (listener != null) {
                    listener.onAudioData(sampleBuffer, info);
                }
                boolean eof = !audioExtractor.advance();
                if (eof || cancelled) {
                    markAudioDone();
                    break;
                }
            }
            audioExtractor.release();
        }
    }

    /**
     * Synchronized so the two threads cannot both see the other track done and call
     * onExtractFinish twice. finished is set under the same lock.
     */
    final synchronized void markVideoDone() {
        videoDone = true;
        checkFinished();
    }

    final synchronized void markAudioDone() {
        audioDone = true;
        checkFinished();
    }

    private void checkFinished() {
        // A track counts as done if it finished or never existed. Example: for an audio-only file,
        // hasVideo is false, so the run finishes as soon as audioDone turns true.
        if (!finished && (audioDone || !hasAudio) && (videoDone || !hasVideo)) {
            finished = true;
            running = false;
            if (listener != null) {
                // Called on whichever extract thread finished last, while it holds this object's
                // monitor.
                listener.onExtractFinish(cancelled);
            }
        }
    }

    public interface VideoClipExtractorListener {
        void onAudioFormat(MediaFormat format);

        void onVideoFormat(MediaFormat format);

        void onAudioData(ByteBuffer buffer, MediaCodec.BufferInfo info);

        void onVideoData(ByteBuffer buffer, MediaCodec.BufferInfo info);

        void onExtractFinish(boolean cancelled);
    }
}
