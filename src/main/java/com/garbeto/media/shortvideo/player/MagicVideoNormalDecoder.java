/*
 * Decodes a video track forward on its own thread. It feeds samples from the extractor into the
 * codec, releases each output buffer to the codec's Surface, and tells the listener about rendered
 * frames and the end of the stream. The caller must fill inputBuffers, start the codec and set
 * running true before starting decodeThread. pause(), resume() and stop() coordinate with the
 * thread through lock and resumeCondition, and the thread performs a seek when seekRequested is
 * set, using seekTimeUs. When the loop ends, the thread stops and releases the codec and
 * extractor.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class MagicVideoNormalDecoder {

    MediaExtractor extractor;
    MediaCodec codec;

    VideoDecodeListener listener;

    DecodeThread decodeThread;

    volatile boolean running;
    volatile boolean paused;
    volatile boolean inputEndOfStream;
    volatile boolean seekRequested;
    /**
     * True while the thread is parked in resumeCondition.await().
     */
    boolean parked;
    long seekTimeUs;

    /**
     * While set, decoded frames before seekTimeUs are released to the Surface but not reported.
     */
    volatile boolean awaitingSeekFrame = false;
    /**
     * Must be assigned from the codec before the thread runs; it is indexed by input buffer index.
     */
    ByteBuffer[] inputBuffers;

    ReentrantLock lock = new ReentrantLock();
    Condition resumeCondition = lock.newCondition();
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    MagicVideoNormalDecoder(MediaExtractor extractor, MediaCodec codec) {
        this.extractor = extractor;
        this.codec = codec;
        decodeThread = new DecodeThread();
    }

    /**
     * 暂停
     */
    public final synchronized void pause() {
        if (running && !paused) {
            lock.lock();
            paused = true;
            lock.unlock();
        }
    }

    /**
     * 恢复
     */
    public final synchronized void resume() {
        // signalAll wakes the decode thread if it is parked.
        if (running && paused) {
            lock.lock();
            paused = false;
            resumeCondition.signalAll();
            lock.unlock();
        }
    }

    /**
     * 停止
     */
    public final synchronized void stop() {
        // resume() first wakes a parked thread so it can see running go false. The join is skipped
        // when stop() is called from the decode thread itself, such as from a listener callback,
        // because a thread can't wait for itself to end.
        if (running) {
            resume();
            running = false;
            try {
                if (Thread.currentThread() != decodeThread){
                    decodeThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解码线程
     */
    final class DecodeThread extends Thread {

        @Override
        public final void run() {
            while (running) {
                lock.lock();
                // Parks only when paused with no seek pending and no seek frame awaited, so a seek
                // made while paused still decodes up to its target frame.
                if (!awaitingSeekFrame && paused && !seekRequested) {
                    parked = true;
                    try {
                        resumeCondition.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    parked = false;
                }
                // A seek moves the extractor to the sync sample at or before seekTimeUs and
                // flushes the codec so no frames from the old position come out. Clearing
                // inputEndOfStream restarts feeding.
                if (seekRequested) {
                    inputEndOfStream = false;
                    extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    codec.flush();
                    seekRequested = false;
                    // Wakes one thread waiting on resumeCondition.
                    resumeCondition.signal();
                }
                lock.unlock();
                //喂数据给codec->解码
                if (!inputEndOfStream) {
                    // Waits up to 12000 us, or 12 ms, for a free input buffer; if none is free,
                    // this pass only drains output.
                    int inputBufIndex = codec.dequeueInputBuffer(12000);
                    if (inputBufIndex >= 0) {
                        ByteBuffer inputBuf = inputBuffers[inputBufIndex];
                        int sampleSize = extractor.readSampleData(inputBuf, 0);
                        long presentationTimeUs = extractor.getSampleTime();
                        // A negative size marks the end of the track, which is passed on as an
                        // empty end-of-stream buffer.
                        if (sampleSize < 0) {
                            codec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEndOfStream = true;
                        } else {
                            int sampleFlags = 0;
                            // Sample flags, such as the sync flag, are copied only when positive.
                            if (extractor.getSampleFlags() > 0){
                                sampleFlags = extractor.getSampleFlags();
                            }
                            codec.queueInputBuffer(inputBufIndex, 0, sampleSize,
                                    presentationTimeUs, sampleFlags);
                            extractor.advance();
                        }
                    }
                }
                //取出解码后的数据并回调
                int outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 12000);
                if (outputBufIndex >= 0) {
                    // Codec config buffers carry no picture and are dropped.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {

                        codec.releaseOutputBuffer(outputBufIndex, false);
                        continue;
                    }
                    // Empty buffers are released without rendering and are not reported.
                    boolean doRender = bufferInfo.size != 0;
                    codec.releaseOutputBuffer(outputBufIndex, doRender);
                    if (doRender) {
                        if (awaitingSeekFrame) {
                            // For example, a seek to 3200000 us that lands on a sync sample at
                            // 3000000 us renders the frames from 3000000 onward but reports only
                            // the first one at or after 3200000.
                            if (bufferInfo.presentationTimeUs >= seekTimeUs) {
                                awaitingSeekFrame = false;
                                if (listener != null) {
                                    listener.onVideoDecode(bufferInfo);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onVideoDecode(bufferInfo);
                            }
                        }
                    }
                    // After end of stream the loop keeps running, polling output on 12 ms
                    // timeouts, until stop() or a seek.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        //解码结束
                        if (listener != null) {
                            listener.onVideoDecodeFinished(false);
                        }
                    }
                }
            }
            //释放解码器，和视频数据提取器
            codec.stop();
            codec.release();
            extractor.release();
        }
    }

    /**
     * 解码渲染回调
     */
    public interface VideoDecodeListener {

        /**
         * Receives the BufferInfo of each reported frame; the frame itself has already been
         * released to the codec's Surface.
         */
        public void onVideoDecode(MediaCodec.BufferInfo info);

        public void onVideoDecodeFinished(boolean loop);
    }
}
