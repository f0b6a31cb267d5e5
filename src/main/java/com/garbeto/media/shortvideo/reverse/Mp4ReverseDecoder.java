/*
 * Reverse-decodes a video track on a dedicated thread, one group of pictures per pass, and reports
 * each rendered frame as duration minus its presentation time. For each pass, the thread finds a
 * sync sample before the target with seek() and decodes forward until output reaches targetTime.
 * endPass() then targets that pass's sync sample, so the passes move back toward the first sync
 * sample. Decoding finishes when the pass starting there ends or when aborted is set; in both
 * cases release() stops the codec and ends the loop, and onVideoDecodeFinish tells the listener
 * which case happened.
 */
package com.garbeto.media.shortvideo.reverse;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class Mp4ReverseDecoder {
    public MediaCodec codec;
    public Mp4DecodeThread decodeThread;

    Mp4ReverseDecoder(MediaExtractor extractor, MediaCodec codec, long duration) {
        // Positions the extractor at the start; run() seeks again before decoding.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        this.codec = codec;
        decodeThread = new Mp4DecodeThread(this.codec, extractor, duration);
    }

    interface VideoDecodeListener {
        void onVideoDecode(long time);

        void onVideoDecodeFinish(boolean aborted);

        void onVideoGopEnd();
    }

    public static final class Mp4DecodeThread extends Thread {
        /**
         * Set from outside to stop decoding; checked after each output buffer that is neither a
         * config buffer nor end of stream.
         */
        public boolean aborted;
        /**
         * Set by release(); ends the loop.
         */
        private boolean finished;
        /**
         * Stops sample feeding until seek() clears it.
         */
        private boolean inputEnded;
        private long firstSampleTime;
        private ByteBuffer[] inputBuffers;
        private MediaExtractor extractor;
        private MediaCodec codec;
        private long duration;
        VideoDecodeListener listener;
        private long targetTime;
        /**
         * Sync sample where the current pass began; the next pass ends there.
         */
        private long keyFrameTime;
        private MediaCodec.BufferInfo bufferInfo;

        Mp4DecodeThread(MediaCodec codec, MediaExtractor mediaExtractor, long duration) {
            this.codec = codec;
            this.bufferInfo = new MediaCodec.BufferInfo();
            this.extractor = mediaExtractor;
            this.duration = duration;
        }

        public final void run() {
            inputBuffers = codec.getInputBuffers();
            extractor.seekTo(0, MediaExtractor.SEEK_TO_NEXT_SYNC);
            firstSampleTime = extractor.getSampleTime();
            seek(duration);
            while (!finished) {
                int inputBufId;
                if (!inputEnded) {
                    // 12 ms timeout; when no buffer is free, input is skipped for this iteration.
                    inputBufId = codec.dequeueInputBuffer(12000);
                    if (inputBufId >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufId];
                        inputBuffer.clear();
                        int sampleSize = extractor.readSampleData(inputBuffer, 0);
                        long presentationTimeUs = extractor.getSampleTime();
                        if (sampleSize >= 0) {
                            int sampleFlags = extractor.getSampleFlags() > 0 ? extractor.getSampleFlags() : 0;
                            // advance() returning false marks this sample as the last, so it
                            // carries the end-of-stream flag together with its own flags.
                            inputEnded = !extractor.advance();
                            codec.queueInputBuffer(inputBufId, 0, sampleSize, presentationTimeUs,
                                    inputEnded ? sampleFlags | MediaCodec.BUFFER_FLAG_END_OF_STREAM : sampleFlags);
                        } else {
                            // No sample could be read, so an empty end-of-stream buffer is queued.
                            inputEnded = true;
                            codec.queueInputBuffer(inputBufId, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }
                }
                // Output is polled on every iteration with the same 12 ms timeout, so frames drain
                // after input ends; the variable now holds an output index.
                inputBufId = codec.dequeueOutputBuffer(this.bufferInfo, 12000);
                if (inputBufId >= 0) {
                    if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(inputBufId, false);
                    } else if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        codec.releaseOutputBuffer(inputBufId, false);
                        // End of stream before targetTime still ends the pass.
                        endPass();
                    } else {
                        boolean needPlay;
                        // Empty buffers are released without rendering and are not reported.
                        if (bufferInfo.size != 0) {
                            needPlay = true;
                        } else {
                            needPlay = false;
                        }
                        long bufferPosTime = bufferInfo.presentationTimeUs;
                        codec.releaseOutputBuffer(inputBufId, needPlay);
                        if (listener != null && needPlay) {
                            // Every rendered frame is reported, including each pass's sync frame,
                            // e.g. duration 10,000,000 and a presentation time of 9,600,000 give
                            // 400,000.
                            listener.onVideoDecode(duration - bufferPosTime);
                        }
                        // Frames later than targetTime still in the codec are dropped by the flush
                        // in the next seek().
                        if (bufferPosTime >= targetTime) {
                            endPass();
                        }
                        // The !finished check prevents a second release() when endPass() has just
                        // finished decoding.
                        if (aborted && !finished) {
                            release();
                            if (listener != null) {
                                listener.onVideoDecodeFinish(true);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Ends a pass: decoding steps back one GOP, or finishes when the pass began at the first
         * sync sample.
         */
        private void endPass() {
            if (listener != null) {
                listener.onVideoGopEnd();
            }
            // E.g. a pass from 2,000,000 to 3,200,000 calls seek(2,000,000), so the next pass ends
            // at the frame at 2,000,000.
            if (keyFrameTime > firstSampleTime) {
                seek(keyFrameTime);
            } else {
                release();
                if (listener != null) {
                    listener.onVideoDecodeFinish(false);
                }
            }
        }

        /**
         * 从指定时间向前逐步回退，找到其之前的关键帧并从该处开始解码
         */
        private void seek(long targetUs) {
            long newTimeUs;
            // A zero target only stops input; there is no flush and no new keyFrameTime.
            if (targetUs == 0) {
                inputEnded = true;
                return;
            }
            inputEnded = false;
            targetTime = targetUs;
            while (true) {
                // Steps back 500 ms until the sync sample found lies before the target or the
                // window reaches 0, so a pass starts before its target unless the search reached
                // 0.
                newTimeUs = targetUs - 500000;
                if (newTimeUs <= 0) {
                    newTimeUs = 0;
                }
                extractor.seekTo(newTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                long sampleTime = extractor.getSampleTime();
                if (targetUs > sampleTime || newTimeUs == 0) {
                    keyFrameTime = sampleTime;
                    break;
                }
                targetUs = newTimeUs;
            }
            // Flushing after the search discards queued input and output from the previous
            // position.
            codec.flush();
        }

        /**
         * Sets finished first so the loop ends after this iteration; the codec is stopped and
         * released here.
         */
        private void release() {
            finished = true;
            codec.stop();
            codec.release();
        }
    }
}
