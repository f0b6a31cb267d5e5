/*
 * Writes video samples read from an extractor and audio buffers from an AudioCutTransformer into
 * one MP4 file through a MediaMuxer. The muxer is created once the video format is known and, when
 * audio is enabled, the audio format too; until then both writer threads block on muxerReady,
 * which is also released if creation fails so they drop their data. When both sides report
 * finished, tryFinish releases extractors and muxer and tells the listener finished or
 * interrupted. videoExtractThread must be assigned, and videoTrackIndex must name the source video
 * track, before the thread runs.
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
import com.garbeto.media.device.DeviceModels;
import com.garbeto.media.shortvideo.transcode.cut.AudioCutTransformer;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 将提取的视频数据与音频数据合并成mp4文件
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Mp4Muxer {
    public static final String logTag = Mp4Muxer.class.getName();

    public String inputPath;
    public String secondaryPath;
    public String outputPath;

    private MediaFormat audioFormat;
    private MediaFormat videoFormat;
    public MediaExtractor audioExtractor;
    public MediaExtractor videoExtractor;

    public AudioCutTransformer audioTransformer;

    private MediaMuxer muxer;

    /**
     * Serves as both the flag and the monitor for writers waiting on the muxer; it turns true once
     * the muxer has started or its creation failed, and is never reset.
     */
    private final AtomicBoolean muxerReady;
    /**
     * Set when creating the MediaMuxer throws, so tryFinish reports the end as interrupted.
     */
    private boolean muxerFailed;

    /**
     * Percent of durationUs covered since each stream's first timestamp; the reported progress is
     * the smaller of the two.
     */
    private int audioProgress;
    private int videoProgress;


    // 是否已经添加轨道
    public int videoTrackIndex;
    /**
     * Stays -1 while no audio track is in the muxer, which makes video progress alone the reported
     * value.
     */
    public int audioTrackIndex;

    /**
     * When false, the muxer starts without waiting for an audio format; it is also cleared when
     * the audio format cannot be muxed.
     */
    public boolean audioEnabled;
    public boolean videoEnabled;

    /**
     * Denominator of both progress figures; it must be nonzero before data arrives, as zero makes
     * the long division throw.
     */
    public long durationUs;

    public boolean hardwareMode; // 是否为硬件模式

    public boolean audioFinished;
    private boolean videoFinished;

    public boolean audioSkipped;

    /**
     * The audio source is an ADTS stream (no codec-specific data in its format); the caller hands
     * this on to the audio transformer.
     */
    public boolean adts;

    public OnMp4MuxerListener listener;

    public Mp4Muxer(String video, String audio, String outPath) {
        audioFormat = null;
        videoFormat = null;
        audioTransformer = null;
        muxerReady = new AtomicBoolean(false);
        audioProgress = 0;
        videoProgress = 0;
        videoTrackIndex = -1;
        audioTrackIndex = -1;
        audioEnabled = false;
        videoEnabled = false;
        hardwareMode = false;
        audioFinished = false;
        videoFinished = false;
        audioSkipped = false;
        inputPath = video;
        secondaryPath = audio;
        outputPath = outPath;

        if (DeviceModels.isSonyF5122()) {
            hardwareMode = true;
        }
    }

    /**
     * 音频转换的监听
     */
    public AudioCutTransformer.AudioTransformerListener audioListener = new AudioCutTransformer.AudioTransformerListener() {
        // -1 marks that no audio buffer has been seen yet; the first buffer's timestamp becomes
        // the zero point for progress.
        private long firstTimeUs = -1;

        @Override
        public void onAudioFormatChange(MediaFormat format) {
            audioFormat = format;
            startMuxerIfReady();
        }

        @Override
        public void onAudioData(ByteBuffer outBuf, MediaCodec.BufferInfo bufferInfo) {
            // 如果文件还没准备好，就一直等着吧
            synchronized (muxerReady) {
                if (!muxerReady.get()) {
                    try {
                        // Released by notifyAll in startMuxerIfReady; an interrupt is swallowed
                        // and the write attempt goes ahead.
                        muxerReady.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            // Data is dropped when audio was skipped or when no muxer exists, as after a failed
            // creation.
            if (!audioSkipped && muxer != null) {
                long pts = bufferInfo.presentationTimeUs;
                firstTimeUs = firstTimeUs == -1 ? pts : firstTimeUs;
                // With a first timestamp of 1,000,000 us, pts 4,000,000 and durationUs 10,000,000,
                // audio progress is 30.
                audioProgress = (int) ((pts - firstTimeUs) * 100 / durationUs);
                muxer.writeSampleData(audioTrackIndex, outBuf, bufferInfo);
                if (listener != null) {
                    listener.onProgress(Math.min(audioProgress, videoProgress));
                }
            }
        }

        @Override
        public void onAudioFinished(boolean interrupted) {
            // Each side sets its flag and calls tryFinish; a call acts only when it finds both
            // flags set.
            audioFinished = true;
            tryFinish(interrupted);
        }
    };

    public OnMediaOutputListener videoListener = new OnMediaOutputListener() {
        private long firstTimeUs = -1;

        @Override
        public void onVideoFormatChange(MediaFormat format) {
            videoFormat = format;
            startMuxerIfReady();
        }

        @Override
        public void onVideoData(ByteBuffer outBuf, MediaCodec.BufferInfo bufferInfo) {
            // 如果文件还没准备好，就一直等着吧
            synchronized (muxerReady) {
                if (!muxerReady.get()) {
                    try {
                        muxerReady.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (muxer == null) {
                return;
            }
            long pts = bufferInfo.presentationTimeUs;
            firstTimeUs = firstTimeUs == -1 ? pts : firstTimeUs;
            videoProgress = (int) ((pts - firstTimeUs) * 100 / durationUs);
            muxer.writeSampleData(videoTrackIndex, outBuf, bufferInfo);
            if (listener != null) {
                // Without an audio track only video progress counts, since audioProgress would
                // stay 0.
                listener.onProgress(audioTrackIndex != -1 ? Math.min(audioProgress, videoProgress) : videoProgress);
            }
        }

        @Override
        public void onVideoFinished(boolean interrupted) {
            videoFinished = true;
            tryFinish(interrupted);
        }
    };

    /**
     * Only the video thread is told to stop, and it then reports onVideoFinished(true);
     * videoExtractThread must already be assigned.
     */
    public final void cancel() {
        // 停止视频提取线程
        videoExtractThread.stopped = true;
    }


    /**
     * Acts only once both sides have finished; being synchronized, one call's releases and
     * notification complete before another call starts.
     */
    private synchronized void tryFinish(boolean interrupted) {
        if (audioFinished && videoFinished) {
            // A muxer that could not be created was reported through onError, so the end is not
            // reported as finished.
            interrupted = interrupted || muxerFailed;
            if (audioExtractor != null) {
                audioExtractor.release();
                audioExtractor = null;
            }
            if (videoExtractor != null) {
                videoExtractor.release();
                videoExtractor = null;
            }
            // must release mux
            if (muxer != null) {
                muxer.release();
                muxer = null;
            }
            if (interrupted) {
                // notify interrupted
                if (listener != null) {
                    listener.onInterrupted();
                }
            } else {
                // notify finish
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }
    }

    /**
     * Called from both format callbacks; the null check inside the synchronized method keeps two
     * racing callbacks from both creating a muxer.
     */
    private synchronized void startMuxerIfReady() {
        if (muxer != null) {
            return;
        }

        // The video format is always required and the audio format only when audio is enabled;
        // with audioEnabled false, the video format alone starts the muxer.
        if ((!audioEnabled || audioFormat != null) && videoFormat != null) {
            try {
                // 创建写文件类
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (Exception e) {
                // On failure the listener gets onError, and muxerFailed is set so the later finish
                // reports interrupted.
                Logger.error(logTag, Log.getStackTraceString(e));
                if (listener != null) {
                    listener.onError();
                }
                try {
                    if (muxer != null) {
                        muxer.release();
                    }
                } catch (Exception e2) {
                }
                muxer = null;
                muxerFailed = true;
                // 唤醒等待写入的线程，没有可写的文件，它们将丢弃数据
                synchronized (muxerReady) {
                    muxerReady.set(true);
                    muxerReady.notifyAll();
                }
                return;
            }
            // 添加视频轨道
            if (videoEnabled) {
                // videoTrackIndex is overwritten here with the muxer's track index, replacing the
                // source track index that VideoExtractThread used to read the format.
                videoTrackIndex = muxer.addTrack(videoFormat);
            }

            // 添加音频轨道
            if (audioFormat != null) {
                // Audio with the audio/ffmpeg mime gets no track: audio is disabled and counted as
                // finished, so tryFinish waits only for video, and later audio buffers are
                // dropped.
                if (audioFormat.getString(MediaFormat.KEY_MIME).equals("audio/ffmpeg")) {
                    audioEnabled = false;
                    audioFinished = true;
                    audioSkipped = true;
                }
                if (audioEnabled) {
                    audioTrackIndex = muxer.addTrack(audioFormat);
                }
            }
            muxer.start();

            // 轨道添加完成后，通知等待写入数据的线程
            synchronized (muxerReady) {
                if (!muxerReady.get()) {
                    muxerReady.set(true);
                    muxerReady.notifyAll();
                }
            }
        }
    }

    public VideoExtractThread videoExtractThread;

    /**
     * Copies encoded samples from the extractor to the listener without decoding, reusing one 512
     * KiB buffer for every sample.
     */
    public final class VideoExtractThread extends Thread {
        private boolean eof = false;
        boolean stopped;
        private MediaExtractor extractor;
        private MediaCodec.BufferInfo bufferInfo;

        public OnMediaOutputListener listener;

        public VideoExtractThread(MediaExtractor extractor) {
            this.extractor = extractor;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        @Override
        public void run() {

            ByteBuffer outBuf = ByteBuffer.allocate(512 * 1024);
            // 先通知视频格式
            if (listener != null) {
                // The format comes from the outer videoExtractor at videoTrackIndex, not from this
                // thread's extractor, so both must be set before the thread starts.
                MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrackIndex);
                listener.onVideoFormatChange(videoFormat);
            }
            // 将mp4文件中的数据分离到muxer中
            while (!eof || !stopped) {
                if (!eof) {
                    try {
                        int len = extractor.readSampleData(outBuf, 0); // Returns the sample size (or -1 if no more samples are available).
                        long pts = extractor.getSampleTime();
                        extractor.getSampleTrackIndex();

                        bufferInfo.size = len;
                        bufferInfo.offset = 0;
                        bufferInfo.flags = extractor.getSampleFlags();
                        bufferInfo.presentationTimeUs = pts;
                        // advance is called before delivery so eof is known early; the current
                        // sample is still sent, and the -1 length at the end is filtered out by
                        // the size check.
                        eof = !extractor.advance();
                        if (bufferInfo.size > 0) {
                            if (listener != null) {
                                listener.onVideoData(outBuf, bufferInfo); // send listener
                            }
                        }
                    } catch (Exception e) {
                        // A failed read or write, such as a sample larger than the buffer, ends
                        // the copy as an error instead of killing the thread.
                        Logger.error(logTag, Log.getStackTraceString(e));
                        if (Mp4Muxer.this.listener != null) {
                            Mp4Muxer.this.listener.onError();
                        }
                        eof = true;
                        stopped = true;
                    }
                }
                // stopped, set by cancel or after an error, makes the finish report interrupted; a
                // plain end of samples reports false.
                if (eof || stopped) {
                    if (listener != null) {
                        listener.onVideoFinished(stopped);
                    }
                    break;
                }
            }
        }
    }

    public interface OnMp4MuxerListener {
        void onProgress(int progress);

        void onFinished();

        void onInterrupted();

        void onError();
    }

    public interface OnMediaOutputListener {

        void onVideoFormatChange(MediaFormat videoFormat);

        void onVideoData(ByteBuffer outBuf, MediaCodec.BufferInfo bufferInfo);

        void onVideoFinished(boolean interrupted);
    }

}
