/*
 * Decodes the video frames inside a list of time segments, releasing each frame for rendering and
 * reporting its timing. Mp4VideoCutDecoder holds the extractor and codec, and DecodeThread does
 * the work on its own thread. For each segment it seeks, feeds samples into the codec and drains
 * output, shifting timestamps so the segments play back to back. A DecoderListener gets each
 * reported frame's BufferInfo, then onDecodeFinished, after which the thread stops and releases
 * the codec.
 */
package com.garbeto.media.shortvideo.transcode.cut;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class Mp4VideoCutDecoder {
    DecodeThread decodeThread;
    MediaExtractor extractor;
    MediaCodec codec;

    public Mp4VideoCutDecoder(MediaExtractor mediaExtractor, MediaCodec mediaCodec) {
        extractor = mediaExtractor;
        codec = mediaCodec;
    }

    /**
     * stopRequested and cancelled are set from outside. Both end the run at the next output
     * buffer, but cancelled also stops before touching the codec at the top of the loop.
     */
    static final class DecodeThread extends Thread {
        private MediaCodec codec;
        private MediaCodec.BufferInfo bufferInfo;
        DecoderListener listener;
        boolean stopRequested;
        boolean cancelled;
        /**
         * Last reported timestamp, kept across segments so reported times never go backwards.
         */
        private long lastPresentationTimeUs = 0;
        private MediaExtractor extractor;
        private ArrayList<TimeRange> segments;

        DecodeThread(MediaCodec mediaCodec, MediaExtractor mediaExtractor, ArrayList<TimeRange> arrayList) {
            codec = mediaCodec;
            bufferInfo = new MediaCodec.BufferInfo();
            extractor = mediaExtractor;
            segments = arrayList;
        }

        // Decodes each segment and reports frames with timestamps shifted so the segments follow one another.
        @Override
        public final void run() {
            long previousEndUs = 0;
            for (int i = 0; i < segments.size(); i++) {
                TimeRange timeRange = segments.get(i);
                long startUs = timeRange.startUs;
                long endUs = timeRange.endUs;
                long offsetUs = 0;
                if (i != 0) {
                    offsetUs = startUs - previousEndUs;
                }
                boolean isLast = i == segments.size() - 1;
                extractor.seekTo(startUs, 0);
                ByteBuffer[] inputBuffers = codec.getInputBuffers();
                // Reset for each segment, so feeding resumes after the seek.
                boolean inputDone = false;
                while (true) {
                    boolean finished;
                    if (!cancelled) {
                        if (!inputDone) {
                            // Waits up to 12 ms for an input buffer; when none is free, the loop
                            // goes on to drain output.
                            int inputBufferIndex = codec.dequeueInputBuffer(12000L);
                            if (inputBufferIndex >= 0) {
                                ByteBuffer byteBuffer = inputBuffers[inputBufferIndex];
                                ((Buffer) byteBuffer).clear();
                                int readSampleData = extractor.readSampleData(byteBuffer, 0);
                                long sampleTime = extractor.getSampleTime();
                                if (readSampleData >= 0) {
                                    // Only positive extractor flags are passed on; any other value
                                    // becomes 0.
                                    int sampleFlags = extractor.getSampleFlags() > 0 ? extractor.getSampleFlags() : 0;
                                    // Advancing before queueing lets the last sample itself carry
                                    // the end-of-stream flag.
                                    inputDone = !extractor.advance();
                                    codec.queueInputBuffer(inputBufferIndex, 0, readSampleData, sampleTime, inputDone ? sampleFlags | MediaCodec.BUFFER_FLAG_END_OF_STREAM : sampleFlags);
                                } else {
                                    inputDone = true;
                                    // End of stream is queued once the extractor has no more
                                    // samples.
                                    codec.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                }
                            }
                        }
                        int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 12000L);
                        // Negative results, such as a timeout or a format or buffer change, just
                        // loop again.
                        if (outputBufferIndex < 0) {
                            continue;
                        }
                        // Codec config data carries no frame and is released without rendering.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            codec.releaseOutputBuffer(outputBufferIndex, false);
                            continue;
                        }
                        // Empty buffers are not rendered. Frames before startUs, decoded from the
                        // sync frame reached by the seek, are rendered but not reported.
                        boolean render = bufferInfo.size != 0;
                        long presentationTimeUs = bufferInfo.presentationTimeUs;
                        codec.releaseOutputBuffer(outputBufferIndex, render);
                        if (render && presentationTimeUs >= startUs) {
                            if (listener != null) {
                                bufferInfo.presentationTimeUs -= offsetUs;
                                // This keeps reported times from going backwards: if the last
                                // reported time is 2,000,000 and the shifted time is 1,990,000,
                                // 2,000,000 is reported.
                                if (bufferInfo.presentationTimeUs < lastPresentationTimeUs) {
                                    bufferInfo.presentationTimeUs = lastPresentationTimeUs;
                                }
                                listener.onVideoDecode(bufferInfo);
                            }
                            lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                        }
                        // The finish flag is stopRequested, so a cancel alone reports false.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || stopRequested || cancelled) {
                            if (listener != null) {
                                listener.onDecodeFinished(stopRequested);
                            }
                            codec.stop();
                            codec.release();
                            finished = true;
                        } else {
                            // Compared with the unshifted time captured before the shift, since
                            // endUs is in source time.
                            if (presentationTimeUs <= endUs) {
                                continue;
                            }
                            if (isLast) {
                                if (listener != null) {
                                    listener.onDecodeFinished(stopRequested);
                                }
                                codec.stop();
                                codec.release();
                                finished = true;
                            } else {
                                // A segment that is not the last moves on past its end without
                                // stopping the codec, which the next segment keeps using.
                                finished = false;
                            }
                        }
                    } else {
                        // Cancelled before this pass, so the run finishes without draining further
                        // output.
                        if (listener != null) {
                            listener.onDecodeFinished(stopRequested);
                        }
                        codec.stop();
                        codec.release();
                        finished = true;
                    }
                    if (!finished) {
                        // The segment's end in output time, used for the next segment's offset:
                        // segments 0 to 2 s and 5 to 7 s give a 3,000,000 µs shift for the second.
                        previousEndUs = endUs - offsetUs;
                        break;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Receives each reported frame's BufferInfo, whose presentationTimeUs is already shifted, and
     * the end of the run.
     */
    public interface DecoderListener {
        void onVideoDecode(MediaCodec.BufferInfo bufferInfo);

        void onDecodeFinished(boolean cancelled);
    }
}
