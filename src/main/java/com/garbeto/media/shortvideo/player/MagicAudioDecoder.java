/*
 * Decodes an audio track on its own thread. The loop feeds samples from a MediaExtractor into a
 * MediaCodec and passes each decoded buffer, each format change and the end of stream to an
 * AudioDecodeListener. Callers pass in an already configured codec, call start, and may then
 * pause, resume, seek and stop; the thread releases the codec and extractor when it leaves its
 * loop. One ReentrantLock and its condition coordinate pausing and seeking: the loop parks on the
 * condition while paused, and seekTo either seeks directly or hands the target to the loop and
 * waits for its signal.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(value=18)
public final class MagicAudioDecoder {
    /**
     * Callbacks run on the decode thread, and the buffer given to onAudioDecode goes back to the
     * codec as soon as the call returns, so its contents must be copied inside the call.
     */
    public interface AudioDecodeListener {
        public void onAudioDecode(ByteBuffer buffer, MediaCodec.BufferInfo info);

        public void onAudioFormatChanged(MediaFormat format);
        public void onAudioDecodeFinished(boolean loop);
    }

    private final class DecodeThread
    extends Thread {
        /**
         * Each pass handles pausing and any pending seek under the lock, then does at most one
         * input step and one output step, each waiting up to 12000 microseconds (12 ms) for a
         * buffer.
         */
        public final void run() {
            while (MagicAudioDecoder.this.running) {
                MagicAudioDecoder.this.lock.lock();
                // A paused thread parks here unless a seek is pending. await releases the lock,
                // which lets seekTo seek directly while parked.
                if (MagicAudioDecoder.this.paused && !MagicAudioDecoder.this.seekPending) {
                    MagicAudioDecoder.this.parked = true;
                    try {
                        MagicAudioDecoder.this.seekCondition.await();
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MagicAudioDecoder.this.parked = false;
                }
                // A pending seek clears input end of stream, moves the extractor to the sync
                // sample at or before the target, and flushes the codec, then wakes the caller
                // blocked in seekTo.
                if (MagicAudioDecoder.this.seekPending) {
                    MagicAudioDecoder.this.inputEos = false;
                    MagicAudioDecoder.this.extractor.seekTo(MagicAudioDecoder.this.seekTarget, 0);
                    MagicAudioDecoder.this.codec.flush();
                    MagicAudioDecoder.this.seekPending = false;
                    MagicAudioDecoder.this.seekCondition.signal();
                }
                MagicAudioDecoder.this.lock.unlock();
                // Once end of stream has been queued, no more input is fed until a seek clears
                // inputEos.
                if (!MagicAudioDecoder.this.inputEos) {
                    int inputBufId = MagicAudioDecoder.this.codec.dequeueInputBuffer(12000);
                    if (inputBufId >= 0) {
                        ByteBuffer iBuf = MagicAudioDecoder.this.inputBuffers[inputBufId];
                        iBuf.clear();
                        int sampleSize = MagicAudioDecoder.this.extractor.readSampleData(iBuf, 0);
                        long presentationTimeUs = MagicAudioDecoder.this.extractor.getSampleTime();
                        // When advance returns false, input has ended, and an empty buffer
                        // carrying the end-of-stream flag is queued in place of this sample.
                        MagicAudioDecoder.this.inputEos = !MagicAudioDecoder.this.extractor.advance();
                        if (!MagicAudioDecoder.this.inputEos) {
                            if (sampleSize >= 0) {
                                // Extractor flags are passed on only when they are positive; any
                                // other value becomes 0.
                                int flags = MagicAudioDecoder.this.extractor.getSampleFlags() > 0 ? MagicAudioDecoder.this.extractor.getSampleFlags() : 0;
                                MagicAudioDecoder.this.codec.queueInputBuffer(inputBufId, 0, sampleSize, presentationTimeUs, flags);
                            }
                        } else {
                            MagicAudioDecoder.this.codec.queueInputBuffer(inputBufId, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }
                }
                int outputBufferIndex = MagicAudioDecoder.this.codec.dequeueOutputBuffer(MagicAudioDecoder.this.bufferInfo, 12000);
                if (outputBufferIndex >= 0) {
                    // Codec config buffers go back to the codec without reaching the listener.
                    if ((MagicAudioDecoder.this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        MagicAudioDecoder.this.codec.releaseOutputBuffer(outputBufferIndex, false);
                        continue;
                    }
                    ByteBuffer oBuf = MagicAudioDecoder.this.outputBuffers[outputBufferIndex];
                    if (MagicAudioDecoder.this.listener != null) {
                        MagicAudioDecoder.this.listener.onAudioDecode(oBuf, MagicAudioDecoder.this.bufferInfo);
                    }
                    MagicAudioDecoder.this.codec.releaseOutputBuffer(outputBufferIndex, false);
                    // At end of stream the listener is told with false, but the loop keeps polling
                    // until stop, so a later seek resumes decoding; for example, seekTo(0) after
                    // the end replays from the start.
                    if ((MagicAudioDecoder.this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) continue;
                    if (MagicAudioDecoder.this.listener != null) {
                        MagicAudioDecoder.this.listener.onAudioDecodeFinished(false);
                        continue;
                    }
                    continue;
                }
                // When the output buffers changed, the cached array must be refreshed before any
                // index is used again.
                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    MagicAudioDecoder.this.outputBuffers = MagicAudioDecoder.this.codec.getOutputBuffers();
                    continue;
                }
                // Format changes are forwarded to the listener; timeouts and other status codes
                // just begin the next pass.
                if (outputBufferIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) continue;
                MediaFormat format = MagicAudioDecoder.this.codec.getOutputFormat();
                if (MagicAudioDecoder.this.listener == null) continue;
                MagicAudioDecoder.this.listener.onAudioFormatChanged(format);
            }
            // Cleanup runs on the decode thread after running goes false, so once stop has joined,
            // the codec and extractor are no longer usable.
            MagicAudioDecoder.this.codec.stop();
            MagicAudioDecoder.this.codec.release();
            MagicAudioDecoder.this.extractor.release();
        }

        private DecodeThread() {
        }

    }

    private DecodeThread decodeThread;
    MediaExtractor extractor;
    MediaCodec codec;
    ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;
    MediaCodec.BufferInfo bufferInfo;
    AudioDecodeListener listener;
    /**
     * This is the loop condition: start and stop write it, and the decode thread reads it on every
     * pass.
     */
    volatile boolean running;
    volatile boolean inputEos;
    volatile boolean paused;
    volatile boolean seekPending;
    /**
     * True only while the decode thread waits in its paused branch; seekTo reads it under the lock
     * to decide whether it may use the extractor and codec itself.
     */
    boolean parked;
    /**
     * Target in microseconds, handed from seekTo to the loop; it is meaningful only while
     * seekPending is true.
     */
    long seekTarget;
    ReentrantLock lock = new ReentrantLock();
    /**
     * Carries two signals: resume wakes a parked loop, and the loop wakes a caller waiting in
     * seekTo.
     */
    Condition seekCondition = this.lock.newCondition();

    public MagicAudioDecoder(MediaExtractor extractor, MediaCodec codec) {
        this.extractor = extractor;
        this.codec = codec;
        this.decodeThread = new DecodeThread();
    }

    /**
     * Does nothing while already running. The codec is started and its buffer arrays are cached
     * before the thread starts, so the loop never sees them unset.
     */
    public final synchronized void start() {
        if (!this.running) {
            this.extractor.seekTo(0, 0);
            this.running = true;
            this.inputEos = false;
            this.codec.start();
            this.bufferInfo = new MediaCodec.BufferInfo();
            this.inputBuffers = this.codec.getInputBuffers();
            this.outputBuffers = this.codec.getOutputBuffers();
            this.decodeThread.start();
        }
    }

    /**
     * Only sets the flag; the loop parks at the top of its next pass, so one more input and output
     * step can still run.
     */
    public final synchronized void pause() {
        if (this.running && !this.paused) {
            this.lock.lock();
            this.paused = true;
            this.lock.unlock();
        }
    }

    public final synchronized void resume() {
        if (this.running && this.paused) {
            this.lock.lock();
            this.paused = false;
            // signalAll wakes the loop parked in the paused branch.
            this.seekCondition.signalAll();
            this.lock.unlock();
        }
    }

    public final synchronized void stop() {
        if (this.running) {
            // Resuming first wakes a parked loop, so it sees running go false and exits; the join
            // is skipped on the decode thread itself (for example, when stop is called from a
            // listener callback), because a thread cannot wait for itself.
            this.resume();
            this.running = false;
            try {
                if (Thread.currentThread() != this.decodeThread) {
                    this.decodeThread.join();
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks until the seek has happened. If the loop is paused and parked, it is inside await
     * with the lock released, so the seek runs here directly; otherwise the target is handed over
     * and this thread waits for the loop's signal. If the loop is paused but not yet parked, the
     * second path applies, and seekPending keeps the loop from parking until it has seeked.
     */
    public final void seekTo(long timeUs) {
        this.lock.lock();
        if (this.paused && this.parked) {
            this.inputEos = false;
            this.extractor.seekTo(timeUs, 0);
            this.codec.flush();
        } else {
            this.seekPending = true;
            this.seekTarget = timeUs;
            try {
                this.seekCondition.await();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.lock.unlock();
    }
}
