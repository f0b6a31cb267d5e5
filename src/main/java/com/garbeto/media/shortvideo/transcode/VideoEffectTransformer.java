/*
 * Copies the audio and video samples of one file into a new MPEG-4 file without decoding them,
 * retiming the video on the way. startTransform() opens one extractor per track, adds the tracks
 * it finds to a MediaMuxer and starts a SampleReader thread. The reader alternates samples from
 * the two extractors and hands each to outputListener. The listener remaps video timestamps
 * through timeMapper or loopEffect, seeks back for loop passes, writes to the muxer and reports
 * progress. When reading ends it releases the extractors and muxer, while a read error releases
 * them through releaseAfterError and reports onError instead.
 */
package com.garbeto.media.shortvideo.transcode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.codec.Logger;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.facade.effect.SpeedRamp;
import com.garbeto.media.facade.effect.TimeWarpSettings;
import com.garbeto.media.shortvideo.metadata.MediaInfo;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoEffectTransformer {

    private static final String TAG = VideoEffectTransformer.class.getName();

    public interface OnVideoEffectListener {

        void onProgress(int progress);

        void onError();

        void onFinished();

        void onInterrupted();

    }

    public OnVideoEffectListener listener;
    private String inputPath;
    private String outputPath;

    private MediaExtractor videoExtractor;
    private MediaExtractor audioExtractor;

    private MediaMuxer muxer;
    /**
     * Holds the extractor's track index until startTransform replaces it with the muxer's index;
     * the reader passes these muxer indices to the listener.
     */
    private int audioTrackIndex = -1;
    private int videoTrackIndex = -1;

    /**
     * Set from the file's duration only when a video track exists. Otherwise it stays 0 and audio
     * progress is not computed.
     */
    private long durationUs;

    /**
     * Consulted only when timeMapper is null.
     */
    public TimeWarpSettings loopEffect;
    public SampleReader sampleReader;

    /**
     * When set, every video timestamp is remapped through it and loopEffect is ignored.
     */
    public SpeedRamp timeMapper;

    public VideoEffectTransformer(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    /**
     * Every failure before the muxer starts calls onError and returns. An exception during
     * extractor setup only leaves that track's index at -1.
     */
    public final void startTransform() {
        MediaFormat audioFormat = null;
        MediaFormat videoFormat = null;
        if (inputPath == null || outputPath == null) {
            Logger.error(TAG, "start fail, path is null");
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        try {
            videoExtractor = MediaCodecUtils.createExtractor(inputPath);
            videoTrackIndex = MediaCodecUtils.selectVideoTrack(videoExtractor);
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
        try {
            audioExtractor = MediaCodecUtils.createExtractor(inputPath);
            audioTrackIndex = MediaCodecUtils.selectAudioTrack(audioExtractor);
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }

        if (videoTrackIndex == -1 && audioTrackIndex == -1) {
            Logger.error(TAG, "transform video fail, no track");
            if (listener != null) {
                listener.onError();
            }
            return;
        }

        boolean hasVideo = false;
        boolean hasAudio = false;
        if (videoTrackIndex != -1) {
            hasVideo = true;
            videoFormat = videoExtractor.getTrackFormat(videoTrackIndex);
            MediaInfo mediaInfo = new MediaInfo(inputPath, false);
            // The duration is multiplied by 1000 into microseconds: 12000 becomes 12,000,000.
            durationUs = mediaInfo.duration * 1000L;
        }

        if (audioTrackIndex != -1) {
            hasAudio = true;
            audioFormat = audioExtractor.getTrackFormat(audioTrackIndex);
        }

        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        if (hasAudio) {
            // addTrack returns the muxer's index, which replaces the extractor's index in the same
            // field. Audio is added before video.
            audioTrackIndex = muxer.addTrack(audioFormat);
        }
        if (hasVideo) {
            videoTrackIndex = muxer.addTrack(videoFormat);
        }

        // The video extractor is the second one, the one the loop effect seeks back.
        sampleReader = new SampleReader(audioExtractor, videoExtractor);
        sampleReader.outputListener = outputListener;
        // The muxer must be started before the reader thread writes any sample.
        muxer.start();
        sampleReader.start();
    }

    private OnMediaOutputListener outputListener = new OnMediaOutputListener() {

            // Percent progress of each track; the value reported is the smaller of the two.
            private int audioProgress = 0;
            private int videoProgress = 0;
            // First video timestamp seen, used as the origin for progress and for the duration
            // cap.
            private long videoStartTimeUs = -1;
            private long audioStartTimeUs = -1;

            @Override
            public void onMediaData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int trackIndex) {
                long presentationTimeUs = bufferInfo.presentationTimeUs;
                if (trackIndex == videoTrackIndex) {
                    if (videoStartTimeUs == -1) {
                        videoStartTimeUs = presentationTimeUs;
                    }
                    if (timeMapper != null) {
                        presentationTimeUs = timeMapper.mapTime(bufferInfo.presentationTimeUs);
                        bufferInfo.presentationTimeUs = presentationTimeUs;
                    } else if (loopEffect != null) {
                        // Passing the current pass's end starts the next pass. The effect
                        // advances, the video extractor seeks back to the new startTime at the
                        // previous sync sample, and this sample is dropped.
                        if (presentationTimeUs > loopEffect.endTime && !loopEffect.isComplete()) {
                            loopEffect.advance();

                            long startTime = loopEffect.startTime;
                            sampleReader.secondExtractor.seekTo(startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            return;
                        }

                        presentationTimeUs = loopEffect.mapTime(presentationTimeUs);
                        bufferInfo.presentationTimeUs = presentationTimeUs;
                        // Once the mapped output runs more than durationUs past the first video
                        // sample, the reader stops reading video.
                        if (presentationTimeUs - videoStartTimeUs > durationUs) {
                            sampleReader.secondFinished = true;
                        }
                    }

                    // For example, a start of 0, a mapped time of 3,000,000 µs and a durationUs of
                    // 10,000,000 give 30.
                    videoProgress = (int) ((presentationTimeUs - videoStartTimeUs) * 100 / durationUs);

                    muxer.writeSampleData(trackIndex, buffer, bufferInfo);
                } else if (trackIndex == audioTrackIndex) {
                    if (audioStartTimeUs == -1) {
                        audioStartTimeUs = presentationTimeUs;
                    }
                    // The guard keeps audio-only input, where durationUs is 0, from dividing by
                    // zero.
                    if (durationUs > 0) {
                        audioProgress = (int) ((presentationTimeUs - audioStartTimeUs) * 100 / durationUs);
                    }

                    muxer.writeSampleData(trackIndex, buffer, bufferInfo);
                }

                if (listener != null) {
                    listener.onProgress(Math.min(audioProgress, videoProgress));
                }
            }

            @Override
            public void onMediaFinished(boolean interrupted) {
                // Released on the reader thread after its loop ends.
                releaseMedia();
                if (interrupted) {
                    if (listener != null) {
                        listener.onInterrupted();
                    }
                } else {
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            }
    };

    /** Fields are nulled so a repeated call skips the release. */
    private void releaseMedia() {
        if (videoExtractor != null) {
            videoExtractor.release();
            videoExtractor = null;
        }
        if (audioExtractor != null) {
            audioExtractor.release();
            audioExtractor = null;
        }
        if (muxer != null) {
            // The field is cleared before release, so even if release throws, a later call will
            // not release it again.
            MediaMuxer m = muxer;
            muxer = null;
            m.release();
        }
    }

    /**
     * Release errors are logged and swallowed so that onError is still reported.
     */
    private void releaseAfterError() {
        try {
            releaseMedia();
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
        if (listener != null) {
            listener.onError();
        }
    }

    private interface OnMediaOutputListener {

        void onMediaData(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, int index);

        void onMediaFinished(boolean interrupted);

    }

    /**
     * Each loop pass reads at most one sample from each extractor: the first carries the audio
     * track, the second the video track, and each sample goes to the listener with the muxer
     * index of its track. One buffer and one BufferInfo are shared, so the listener must consume
     * the data before returning because the next read overwrites it.
     */
    public final class SampleReader extends Thread {

        OnMediaOutputListener outputListener;
        private MediaExtractor firstExtractor;
        private boolean firstFinished = false;
        MediaExtractor secondExtractor;
        boolean secondFinished = false;
        public boolean interrupted;
        private MediaCodec.BufferInfo bufferInfo;

        public SampleReader(MediaExtractor first, MediaExtractor second) {
            firstExtractor = first;
            secondExtractor = second;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        /**
         * Fills the shared bufferInfo with offset 0, since data is read to the start of the
         * buffer. run() ignores the returned extractor index and passes the muxer index instead.
         */
        private int readSample(MediaExtractor extractor, ByteBuffer byteBuffer) {
            int sampleSize = extractor.readSampleData(byteBuffer, 0);
            long presentationTimeUs = extractor.getSampleTime();
            int trackIndex = extractor.getSampleTrackIndex();

            bufferInfo.size = sampleSize;
            bufferInfo.offset = 0;
            bufferInfo.flags = extractor.getSampleFlags();
            bufferInfo.presentationTimeUs = presentationTimeUs;
            return trackIndex;
        }

        @Override
        public void run() {
            // A single 512 KiB buffer serves both tracks, so each sample must fit in it.
            int bufferSize = 512 * 1024;
            ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize);
            try {
                do {
                    if (!firstFinished) {
                        readSample(firstExtractor, byteBuffer);
                        firstFinished = !firstExtractor.advance();
                        // At end of stream readSampleData returns -1, which fails this check, so
                        // nothing is delivered.
                        if (bufferInfo.size > 0) {
                            if (outputListener != null) {
                                outputListener.onMediaData(byteBuffer, bufferInfo, audioTrackIndex);
                            }
                        }
                    }
                    if (!secondFinished) {
                        readSample(secondExtractor, byteBuffer);
                        // The extractor advances before its sample is delivered, so a seek made by
                        // the listener decides the next read. The listener may also set
                        // secondFinished to stop the video early.
                        secondFinished = !secondExtractor.advance();
                        if (bufferInfo.size > 0) {
                            if (outputListener != null) {
                                outputListener.onMediaData(byteBuffer, bufferInfo, videoTrackIndex);
                            }
                        }
                    }
                } while (!((secondFinished && firstFinished) || interrupted));
            } catch (Exception e) {
                // An exception releases everything and reports onError; onMediaFinished is then
                // never called.
                Logger.error(TAG, Log.getStackTraceString(e));
                releaseAfterError();
                return;
            }
            // Reached when both extractors are done or interrupted was set; interrupted is passed
            // on so the listener reports onInterrupted.
            if (outputListener != null) {
                outputListener.onMediaFinished(interrupted);
            }
        }
    }

}
