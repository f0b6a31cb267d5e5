/*
 * Runs an encoding MediaCodec on two threads, taking PCM buffers in and handing encoded frames to
 * an EncodeListener. enqueue splits each incoming buffer into chunks no larger than the codec's
 * max input size and puts them on an unbounded blocking queue. InputThread takes the chunks from
 * that queue and queues them into codec input buffers. OutputThread drains the encoded output and
 * calls the listener. A chunk flagged end-of-stream ends the input thread, and the codec's
 * end-of-stream output makes the output thread report onEncodeFinished and then stop and release
 * the codec. finish only records the success flag and joins both threads, so it returns only after
 * an end-of-stream chunk has passed through.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.shortvideo.sample.EncodedSample;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Audio encoder for audio effects.
 * <p/>
 * <br/>Note: Set {@link EncodeListener} first.
 * <br/>Note: Call {@link #start()} first.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class AudioSpeedEncoder2 {

    // encoder
    private MediaCodec codec;

    // max input size of input buffer
    private int maxInputSize;

    /**
     * Unbounded, so put never waits for space; it is shared by enqueue, as producer, and
     * InputThread, as the only consumer.
     */
    private LinkedBlockingQueue<EncodedSample> inputQueue;

    private InputThread inputThread;
    private OutputThread outputThread;

    public AudioSpeedEncoder2(MediaCodec codec, MediaFormat format) {
        this.codec = codec;
        inputQueue = new LinkedBlockingQueue<EncodedSample>();

        inputThread = new InputThread(codec, inputQueue);
        outputThread = new OutputThread(codec);

        // The format must carry KEY_MAX_INPUT_SIZE, or getInteger throws; every chunk is at most
        // this size so it fits one codec input buffer.
        maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
    }

    public void start() {
        // The codec is started before the threads run, because both threads fetch the codec's
        // buffer arrays as their first step.
        codec.start();

        // start threads
        inputThread.start();
        outputThread.start();
    }

    /**
     * Set this before start, because the output thread reads this plain field while it drains the
     * codec.
     */
    public void setEncodeListener(EncodeListener listener) {
        outputThread.listener = listener;
    }

    public void finish(boolean success) {

        // Written before the joins so the output thread can pass it to onEncodeFinished when it
        // reaches end-of-stream; the field is volatile because it crosses threads.
        outputThread.encodeSucceeded = success;

        try {
            inputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            outputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void enqueue(ByteBuffer outputBuffer, BufferInfo info) {

        // split into chunks no larger than the max input size
        int remaining = info.size;
        int start = info.offset;

        // A do-while loop, so a zero-size buffer such as a bare end-of-stream buffer still queues
        // one chunk carrying its flags. With size 10000 and max 4096, the chunks are 4096 at
        // offset 0, 4096 at 4096 and 1808 at 8192, and each chunk keeps the original pts and
        // flags.
        do {
            int size = (remaining > maxInputSize) ? maxInputSize : remaining;
            BufferInfo splitInfo = new BufferInfo();
            splitInfo.set(start, size, info.presentationTimeUs, info.flags);

            EncodedSample splitSample = MediaCodecUtils.copyFrame(outputBuffer, splitInfo);

            try {
                inputQueue.put(splitSample);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            remaining -= size;
            start += size;
        } while (remaining > 0);

    }

    private static final class OutputThread extends Thread {

        private MediaCodec codec;

        private BufferInfo bufferInfo;

        volatile boolean encodeSucceeded;

        EncodeListener listener;

        OutputThread(MediaCodec codec) {
            this.codec = codec;
            bufferInfo = new BufferInfo();
        }

        @Override
        public void run() {
            // Legacy buffer array indexed by output buffer index, refreshed on
            // INFO_OUTPUT_BUFFERS_CHANGED below.
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();

            while (true) {

                final int TIMEOUT_USEC = 12000;
                // Waits up to 12 ms; INFO_TRY_AGAIN_LATER and other negative codes not handled
                // below just loop again.
                int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);

                if (encoderStatus >= 0) {
                    // Codec config data is released without reaching the listener.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // skip codec config data
                        codec.releaseOutputBuffer(encoderStatus, false);
                        continue;
                    }

                    ByteBuffer outputBuffer = outputBuffers[encoderStatus];

                    if (listener != null) {
                        // The listener runs before the buffer goes back to the codec, so it must
                        // consume the data during the call; bufferInfo is one object reused for
                        // every frame.
                        listener.onAudioEncode(outputBuffer, bufferInfo);
                    }

                    codec.releaseOutputBuffer(encoderStatus, false);

                    // On end-of-stream the codec is stopped and released here, so it cannot be
                    // used after this thread ends.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (listener != null) {
                            listener.onEncodeFinished(encodeSucceeded);
                        }

                        // release
                        codec.stop();
                        codec.release();

                        break;
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = codec.getOutputFormat();

                    if (listener != null) {
                        listener.onAudioFormatChange(format);
                    }
                }
            }
        }
    }

    private static final class InputThread extends Thread {

        private MediaCodec codec;

        private LinkedBlockingQueue<EncodedSample> inputQueue;

        InputThread(MediaCodec codec, LinkedBlockingQueue<EncodedSample> inputQueue) {
            this.codec = codec;
            this.inputQueue = inputQueue;
        }

        @Override
        public void run() {

            ByteBuffer[] inputBuffers = codec.getInputBuffers();

            while (true) {

                final int TIMEOUT_USEC = 12000;
                // An input slot is claimed first, and then the thread blocks on the queue, so
                // while it waits for data it holds one input buffer.
                int inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT_USEC);

                if (inputBufferIndex >= 0) {
                    EncodedSample sample = null;
                    try {
                        // take blocks until a chunk arrives; if it is interrupted, sample stays
                        // null and the branch below ends the stream.
                        sample = inputQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // EOS
                    if (sample == null) {
                        codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        break;
                    }

                    BufferInfo info = sample.info;
                    // duplicate shares the bytes but has its own position and limit, so the
                    // sample's buffer bounds are left untouched.
                    ByteBuffer outputBuffer = sample.buffer.duplicate();
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

                    // Copies bytes offset to offset+size of the chunk to the start of the input
                    // slot; the chunk was capped at maxInputSize so it fits.
                    inputBuffer.clear();
                    outputBuffer.position(info.offset);
                    outputBuffer.limit(info.offset + info.size);
                    inputBuffer.position(0);
                    inputBuffer.put(outputBuffer);

                    // feed to encoder
                    codec.queueInputBuffer(inputBufferIndex, 0, info.size, info.presentationTimeUs, info.flags);

                    // The thread exits after the first chunk flagged end-of-stream, leaving
                    // nothing more for the codec.
                    if ((sample.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        }
    }

}
