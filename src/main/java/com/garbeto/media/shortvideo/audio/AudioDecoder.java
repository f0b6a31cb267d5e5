/*
 * Drives a MediaCodec audio decoder from a MediaExtractor on one background thread and hands each
 * decoded output buffer to a DecodeListener. start() rewinds the extractor and launches the
 * thread. pause(), resume() and stop() coordinate with the thread through pauseLock. seekTo()
 * records a target under lock, and the thread applies it at the top of its next loop pass. Once
 * started, the thread owns the codec and extractor: it starts the codec, feeds samples, drains
 * output, and on exit stops and releases both. With looping set, end of stream adds the last
 * timestamp to loopOffset and rewinds to zero instead of reporting completion.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;

import com.garbeto.media.codec.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class AudioDecoder {

    MediaExtractor extractor;
    MediaCodec codec;
    /**
     * stop() clears running, and the decode thread leaves its loop at its next check, then
     * releases the codec and extractor.
     */
    volatile boolean running;
    volatile boolean looping;
    /**
     * Set once extractor.advance() reports no further sample. Input feeding stops until a seek
     * clears it, while output draining continues.
     */
    volatile boolean inputEnded;
    /**
     * presentationTime holds the microsecond timestamp of the latest non-config output buffer, or
     * the seek target just applied. loopOffset accumulates the final timestamp of each completed
     * pass while looping.
     */
    long presentationTime, loopOffset;

    DecodeListener listener;

    /**
     * Guards seekPending and seekTarget between callers and the decode thread, and is also held
     * while the thread starts the codec and reads its buffer arrays.
     */
    ReentrantLock lock = new ReentrantLock();

    /**
     * paused is only changed while holding pauseLock, so the decode thread's wait loop cannot miss
     * a notifyAll.
     */
    private volatile boolean seekPending, paused;
    private long seekTarget;
    private DecodeThread decodeThread;
    private final Object pauseLock = new Object();

    public AudioDecoder(MediaExtractor extractor, MediaCodec codec) {
        this.extractor = extractor;
        this.codec = codec;
        // A Thread can be started only once, so this instance supports a single start()/stop()
        // cycle.
        decodeThread = new DecodeThread();
    }

    public final synchronized void start() {
        if (!running) {
            extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            presentationTime = 0;
            running = true;
            decodeThread.start();
        }
    }

    public final synchronized void pause() {
        // Only sets the flag. The decode thread finishes its current pass and blocks at the top of
        // the next one.
        if (running && !paused) {
            synchronized (pauseLock) {
                paused = true;
            }
        }
    }

    public final synchronized void resume() {
        if (running && paused) {
            synchronized (pauseLock) {
                paused = false;
                pauseLock.notifyAll();
            }
        }
    }

    public final synchronized void stop() {
        if (running) {
            running = false;
            // Unpausing is required here: a paused thread would otherwise never re-check running.
            // Once woken, it passes the seek block and breaks on the running check.
            synchronized (pauseLock) {
                paused = false;
                pauseLock.notifyAll();
            }
            try {
                // Waits at most 300 ms. If the thread is still inside a dequeue call or a listener
                // callback, stop() returns before the codec is released.
                decodeThread.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only records the target. The decode thread seeks the extractor and flushes the codec on its
     * next pass, so a second call before then overwrites the first.
     */
    public final void seekTo(long timeUs) {
        lock.lock();
        seekPending = true;
        seekTarget = timeUs;
        lock.unlock();
    }

    private final class DecodeThread extends Thread {

        @Override
        public final void run() {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Holding lock here makes a concurrent seekTo() wait until the codec has started.
            lock.lock();
            codec.start();
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            lock.unlock();

            while (running) {
                // Block while paused, then apply any pending seek.
                synchronized (pauseLock) {
                    while (paused) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                lock.lock();
                if (seekPending) {
                    // Flushing discards queued input and output so nothing from before the seek is
                    // emitted. Resetting inputEnded lets feeding resume from the new position.
                    inputEnded = false;
                    extractor.seekTo(seekTarget, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    codec.flush();
                    presentationTime = seekTarget;
                    seekPending = false;
                }
                lock.unlock();
                // stop() may have cleared running while this thread was paused. Exiting here
                // avoids decoding another buffer.
                if (!running) {
                    break;
                }
                if (!inputEnded) {
                    // Waits up to 12000 us for a free input buffer. A negative index simply skips
                    // feeding on this pass.
                    int index = codec.dequeueInputBuffer(12000);
                    if (index >= 0) {
                        ByteBuffer buffer = inputBuffers[index];
                        buffer.clear();
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        long sampleTime = extractor.getSampleTime();
                        // When advance() reports no further sample, this buffer is queued with
                        // size 0 and the end-of-stream flag in place of the data just read.
                        inputEnded = !extractor.advance();
                        if (inputEnded) {
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else if (sampleSize >= 0) {
                            // Negative sample flags are passed to the codec as 0.
                            int sampleFlags = extractor.getSampleFlags() > 0 ? extractor.getSampleFlags() : 0;
                            codec.queueInputBuffer(index, 0, sampleSize, sampleTime, sampleFlags);
                        }
                    }
                }
                // Waits up to 12000 us for output. INFO_OUTPUT_BUFFERS_CHANGED refreshes the
                // cached array, and any other negative code ends draining for this pass.
                int index = codec.dequeueOutputBuffer(info, 12000);
                if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                }
                while (index >= 0) {
                    ByteBuffer buffer = outputBuffers[index];
                    // Codec-config buffers are released without reaching the listener or updating
                    // presentationTime.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        presentationTime = info.presentationTimeUs;
                        if (listener != null) {
                            // An empty buffer with a nonzero offset is logged rather than
                            // delivered.
                            if (buffer.limit() == 0 && info.offset > 0) {
                                Logger.debug("AudioSpeedDecoder", "outputBuffer limit == 0.");
                            } else {
                                listener.onAudioDecode(buffer, info);
                            }
                        }
                        // The buffer returns to the codec right after onAudioDecode returns, so
                        // the listener must copy anything it keeps.
                        codec.releaseOutputBuffer(index, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            if (looping) {
                                // Example: two passes each ending at 5,000,000 us leave loopOffset
                                // at 10,000,000. The seekTo(0) made from this thread takes effect
                                // on the next loop pass.
                                loopOffset += presentationTime;
                                seekTo(0);
                            } else if (listener != null) {
                                listener.onDecodeFinished(false);
                            }
                        }
                    } else {
                        codec.releaseOutputBuffer(index, false);
                    }
                    // Further ready outputs are drained without waiting, and the loop ends on the
                    // first negative code.
                    index = codec.dequeueOutputBuffer(info, 0);
                    if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputBuffers = codec.getOutputBuffers();
                    }
                }
            }
            // The thread releases the codec and extractor itself, so neither may be used after it
            // exits.
            codec.stop();
            codec.release();
            extractor.release();
        }
    }
}
