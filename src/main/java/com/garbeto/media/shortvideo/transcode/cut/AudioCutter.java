package com.garbeto.media.shortvideo.transcode.cut;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.codec.Logger;
import com.garbeto.media.shortvideo.audio.DecodeListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Decodes only the given time ranges of the extractor's selected audio track. inputThread feeds
 * the samples of each range, outputThread passes the PCM to the listener and then stops and
 * releases the decoder. Ranges follow one another in the output: the first keeps its own
 * timestamps and each later one starts where the previous ended. With loop set, a range that
 * runs past the end of the source is filled by playing the source again from the range start.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class AudioCutter {
    private static final String TAG = "AudioCutter";
    private static final long TIMEOUT_US = 10000;

    private final MediaCodec decoder;
    private final MediaExtractor extractor;
    private DecodeListener listener;
    private ArrayList<TimeRange> segments = new ArrayList<>();
    private boolean loop;
    private volatile boolean stopped;

    public Thread inputThread;
    public Thread outputThread;

    public AudioCutter(MediaCodec decoder, MediaExtractor extractor) {
        this.decoder = decoder;
        this.extractor = extractor;
    }

    public void setDecodeListener(DecodeListener listener) {
        this.listener = listener;
    }

    public void addSegment(long startUs, long endUs) {
        segments.add(new TimeRange(startUs, endUs));
    }

    public void setSegments(ArrayList<TimeRange> segments) {
        this.segments = segments != null ? segments : new ArrayList<TimeRange>();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * The decoder must be configured and not started.
     */
    public void start() {
        decoder.start();
        inputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                feedInput();
            }
        }, "AudioCutterInput");
        outputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drainOutput();
            }
        }, "AudioCutterOutput");
        inputThread.start();
        outputThread.start();
    }

    /**
     * Ends both threads soon; the listener then gets onDecodeFinished(false).
     */
    public void stop() {
        stopped = true;
    }

    private void feedInput() {
        try {
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            // Output time of the next range's start.
            long outputUs = -1;
            for (TimeRange range : segments) {
                if (stopped) {
                    break;
                }
                if (outputUs < 0) {
                    outputUs = range.startUs;
                }
                long rangeBaseUs = outputUs;
                // Output time of range.startUs in the current pass over the source.
                long passBaseUs = outputUs;
                long lastSampleUs = -1;
                long frameUs = 0;
                extractor.seekTo(range.startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                while (!stopped) {
                    long sampleUs = extractor.getSampleTime();
                    if (sampleUs >= 0 && sampleUs < range.startUs) {
                        extractor.advance();
                        continue;
                    }
                    long presentationUs = passBaseUs + (sampleUs - range.startUs);
                    if (sampleUs < 0 || sampleUs > range.endUs || presentationUs - rangeBaseUs > range.durationUs) {
                        if (sampleUs < 0 && loop && lastSampleUs > range.startUs
                                && passBaseUs + (lastSampleUs - range.startUs) + frameUs - rangeBaseUs < range.durationUs) {
                            passBaseUs += lastSampleUs - range.startUs + frameUs;
                            extractor.seekTo(range.startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            lastSampleUs = -1;
                            continue;
                        }
                        break;
                    }
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index < 0) {
                        continue;
                    }
                    ByteBuffer input = inputBuffers[index];
                    input.clear();
                    int size = extractor.readSampleData(input, 0);
                    decoder.queueInputBuffer(index, 0, Math.max(size, 0), presentationUs, 0);
                    if (lastSampleUs >= 0 && sampleUs > lastSampleUs) {
                        frameUs = sampleUs - lastSampleUs;
                    }
                    lastSampleUs = sampleUs;
                    outputUs = presentationUs + frameUs;
                    extractor.advance();
                }
            }
            // End of stream, also after a stop, so the output thread can finish.
            while (true) {
                int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    break;
                }
                if (stopped && !outputThread.isAlive()) {
                    break;
                }
            }
        } catch (IllegalStateException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            stopped = true;
        }
    }

    private void drainOutput() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean success = false;
        try {
            ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
            while (true) {
                int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (listener != null) {
                        listener.onAudioFormatChanged(decoder.getOutputFormat());
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = decoder.getOutputBuffers();
                } else if (index >= 0) {
                    if (info.size > 0 && listener != null && !stopped) {
                        listener.onAudioDecode(outputBuffers[index], info);
                    }
                    decoder.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        success = !stopped;
                        break;
                    }
                } else if (stopped && !inputThread.isAlive()) {
                    break;
                }
            }
        } catch (IllegalStateException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
        try {
            inputThread.join();
        } catch (InterruptedException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
        try {
            decoder.stop();
        } catch (IllegalStateException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
        decoder.release();
        if (listener != null) {
            listener.onDecodeFinished(success);
        }
    }
}
