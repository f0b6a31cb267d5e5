/*
 * Feeds PCM into a MediaCodec encoder and hands its output to a listener, with one thread on each
 * side of the codec. enqueue runs on the caller's thread. It splits each input into samples no
 * larger than the format's max input size and puts them on an unbounded blocking queue.
 * InputFeeder takes a sample only once a codec input buffer is free and submits it. OutputDrainer
 * pulls encoded buffers and passes each to the EncodeListener before releasing it. stop interrupts
 * the feeder, which then sends end of stream, waits for both threads, and stops and releases the
 * codec, so an instance cannot be started again.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.shortvideo.sample.EncodedSample;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class AudioSpeedEncoder {

    private MediaCodec codec;
    private LinkedBlockingQueue<EncodedSample> inputQueue;
    private InputFeeder feeder;
    private OutputDrainer drainer;
    private int maxInputSize;
    /**
     * Makes a repeated start, or a stop before start, do nothing.
     */
    private boolean started = false;

    public AudioSpeedEncoder(MediaCodec codec, MediaFormat format) {
        this.codec = codec;
        inputQueue = new LinkedBlockingQueue<>();
        feeder = new InputFeeder(codec, inputQueue);
        drainer = new OutputDrainer(codec);
        // Upper bound on the size of each sample that enqueue puts on the queue.
        maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
    }

    public final synchronized void start() {
        if (!started) {
            // The codec is started before its threads, because both fetch its buffers as soon as
            // they run.
            codec.start();
            feeder.start();
            drainer.start();
            started = true;
        }
    }

    public final void setEncodeListener(EncodeListener encodeListener) {
        // The drainer thread reads this field, and setting it before start makes it visible from
        // the first buffer on.
        drainer.encodeListener = encodeListener;
    }

    public final void setWaitDataListener(WaitDataListener waitDataListener) {
        drainer.waitListener = waitDataListener;
    }

    /**
     * Order matters. The interrupt makes the feeder's blocking take fail, so it sends end of
     * stream; the drainer ends once that flag comes out. Only after both threads have ended is the
     * codec stopped and released. looping reaches onEncodeFinished through stopRequested.
     */
    public final synchronized void stop(boolean looping) {
        if (!started) {
            return;
        }
        feeder.interrupt();
        drainer.stopRequested = looping;
        try {
            feeder.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            drainer.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        codec.stop();
        codec.release();
        started = false;
    }

    /**
     * Example: size 10000 with max 4096 gives chunks of 4096, 4096 and 1808 at offsets +0, +4096
     * and +8192, all with the same pts and flags. The do-while enqueues one sample even when size
     * is 0, so an empty end-of-stream buffer still reaches the queue.
     */
    public final void enqueue(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        int remainingBytes = info.size;
        int offset = info.offset;
        do {
            int chunkSize = remainingBytes > maxInputSize ? maxInputSize : remainingBytes;
            MediaCodec.BufferInfo chunkInfo = new MediaCodec.BufferInfo();
            chunkInfo.set(offset, chunkSize, info.presentationTimeUs, info.flags);

            EncodedSample sample = MediaCodecUtils.copyFrame(buffer, chunkInfo);
            try {
                inputQueue.put(sample);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            offset += chunkSize;
            remainingBytes -= chunkSize;
        } while (remainingBytes > 0);
    }

    /**
     * Runs until it submits a buffer flagged end of stream: either a sample carrying that flag or
     * an empty buffer sent after interruption.
     */
    private static final class InputFeeder extends Thread {

        private MediaCodec codec;
        private LinkedBlockingQueue<EncodedSample> queue;

        InputFeeder(MediaCodec codec, LinkedBlockingQueue<EncodedSample> queue) {
            this.codec = codec;
            this.queue = queue;
        }

        @Override
        public final void run() {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            while (true) {
                // Waits up to 12000 us for a free input buffer and retries; a sample is taken from
                // the queue only while a buffer is held.
                int inputBufferIndex = codec.dequeueInputBuffer(12000);
                if (inputBufferIndex >= 0) {
                    EncodedSample sample = null;
                    try {
                        // Blocks until data arrives or the thread is interrupted; interruption
                        // leaves sample null.
                        sample = queue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (sample == null) {
                        codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        break;
                    } else {
                        MediaCodec.BufferInfo info = sample.info;
                        // The duplicate shares the bytes but has its own position and limit, so
                        // the sample's buffer is left untouched.
                        ByteBuffer sampleBuffer = sample.buffer.duplicate();
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

                        inputBuffer.clear();

                        sampleBuffer.position(info.offset);
                        sampleBuffer.limit(info.offset + info.size);
                        inputBuffer.position(0);
                        // Copies info.size bytes to the start of the input buffer, which is why
                        // the queue call below passes offset 0.
                        inputBuffer.put(sampleBuffer);

                        codec.queueInputBuffer(inputBufferIndex, 0, info.size, info.presentationTimeUs, info.flags);
                        if ((sample.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands every encoded buffer to the listener until one carries end of stream, then reports
     * onEncodeFinished with stopRequested.
     */
    private final class OutputDrainer extends Thread {

        private MediaCodec codec;
        private MediaCodec.BufferInfo bufferInfo;
        /**
         * Written by the thread calling stop and read here after the loop ends.
         */
        volatile boolean stopRequested;
        EncodeListener encodeListener;
        WaitDataListener waitListener;

        OutputDrainer(MediaCodec codec) {
            this.codec = codec;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        @Override
        public final void run() {
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            while (true) {
                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 12000);
                if (outputBufferIndex >= 0) {
                    // Codec config buffers are skipped; the listener gets the codec-specific
                    // data with the output format instead.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        continue;
                    }

                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

                    if (encodeListener != null) {
                        // The listener gets the codec's own buffer and info, valid only until the
                        // release below.
                        encodeListener.onAudioEncode(outputBuffer, bufferInfo);
                    }

                    codec.releaseOutputBuffer(outputBufferIndex, false);

                    // Checked after the release, so the final buffer is returned to the codec
                    // before the loop exits.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }

                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // The cached array must be fetched again.
                    outputBuffers = codec.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (encodeListener != null) {
                        // Reports the format the encoder settled on.
                        encodeListener.onAudioFormatChange(codec.getOutputFormat());
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER && waitListener != null) {
                    // This runs on every 12000 us wait with no output.
                    waitListener.onWaitingData();
                }
            }
            if (encodeListener != null) {
                encodeListener.onEncodeFinished(stopRequested);
            }
        }
    }

    /**
     * Called on the drain thread, not on the caller's.
     */
    public interface WaitDataListener {
        void onWaitingData();
    }
}
