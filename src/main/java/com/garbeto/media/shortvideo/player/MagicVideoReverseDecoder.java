/*
 * Plays a video track backwards one group of pictures at a time, on a worker thread that feeds
 * MediaExtractor samples into MediaCodec. Each pass starts at a sync sample found by seek() and
 * decodes forward until output reaches targetTime. endPass() then makes that pass's own sync
 * sample the next target, so the passes walk from duration back toward the first sync sample. Each
 * reported frame time is duration minus its presentation time. pause(), resume() and stop() work
 * with the worker through the shared flags, the lock and its condition, and the worker stops and
 * releases the codec and extractor once running goes false.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 用MediaExtractor + MediaCodec 实现的视频倒序播放器（需要API >= 18）
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class MagicVideoReverseDecoder {

    /**
     * Codec input buffers, fetched once when the thread starts and indexed by the results of
     * dequeueInputBuffer.
     */
    ByteBuffer[] inputBuffers;
    MediaExtractor extractor;
    MediaCodec codec;
    MagicDecodeThread decodeThread;
    /**
     * Presentation time in microseconds at which the current pass ends; set by seek() or by a seek
     * request.
     */
    long targetTime;

    /**
     * Time of the first sync sample; the pass that starts here is the last one.
     */
    long firstSampleTime;

    /**
     * paused parks the worker on pauseCondition; endOfInput stops sample feeding until the next
     * seek clears it.
     */
    volatile boolean paused, endOfInput;
    /**
     * Target of a pending seek request, applied by the worker under the lock while seekRequested
     * is set.
     */
    long seekTarget;
    volatile boolean seekRequested;
    /**
     * Sync sample where the current pass began; it becomes the next pass's targetTime.
     */
    long keyFrameTime;


    VideoDecodeListener listener;
    long duration;
    volatile boolean running;

    /**
     * Reused by every dequeueOutputBuffer call in the worker loop.
     */
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Guards paused and the seek-request handoff; the worker holds it while it checks both on each
     * iteration.
     */
    ReentrantLock lock = new ReentrantLock();
    Condition pauseCondition = lock.newCondition();


    MagicVideoReverseDecoder(MediaExtractor extractor, MediaCodec codec, long duration) {
        this.extractor = extractor;
        this.codec = codec;
        this.duration = duration;
        decodeThread = new MagicDecodeThread();
    }

    /**
     * 暂停解码
     */
    public final synchronized void pause() {
        // Taking the lock makes the change wait until the worker leaves its locked check, so it
        // takes effect on the next loop iteration.
        if (running && !paused) {
            lock.lock();
            paused = true;
            lock.unlock();
        }
    }

    /**
     * 继续解码，[注：必须调用pause()暂停后使用]
     */
    public final synchronized void resume() {
        if (running && paused) {
            lock.lock();
            paused = false;
            // Wakes the worker if it is parked in pauseCondition.await().
            pauseCondition.signal();
            lock.unlock();
        }
    }

    /**
     * 结束解码
     */
    public final synchronized void stop() {
        if (running) {
            // Resumes first so a paused worker is not left waiting and can see running go false.
            resume();

            running = false;
            try {
                // The interrupt also breaks a blocking await; join waits until run() has stopped
                // and released the codec and extractor.
                decodeThread.interrupt();
                decodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Ends a pass. Decoding stops only when the pass began at the first sync sample; otherwise it
     * steps back one more GOP.
     */
    private void endPass() {
        if (listener != null) {
            listener.onVideoGopEnd();
        }
        // Earlier frames remain, e.g. a pass from 2,000,000 to 3,200,000 calls seek(2,000,000),
        // and the next pass then ends at the frame at 2,000,000.
        if (keyFrameTime > firstSampleTime) {
            seek(keyFrameTime);
            return;
        }
        // Clearing running lets the worker loop exit after the current iteration and release its
        // resources.
        running = false;
        if (listener != null) {
            listener.onVideoFinish();
        }
    }

    /**
     * 从指定时间向前逐步回退，找到其之前的关键帧并从该处开始解码
     */
    public final void seek(long timeUs) {
        // A zero target only stops input; targetTime, keyFrameTime and the codec are left as they
        // are.
        if (timeUs == 0) {
            endOfInput = true;
        } else {
            endOfInput = false;
            targetTime = timeUs;
            while (true) {
                // Steps back 500 ms per try, e.g. timeUs 3,200,000 seeks to the sync sample at or
                // before 2,700,000; if that is 2,000,000, it is below the target and the pass runs
                // from 2,000,000 to 3,200,000.
                long seekTime = timeUs - 500000;
                if (seekTime <= 0) {
                    seekTime = 0;
                }
                extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                long sampleTime = extractor.getSampleTime();
                // A sync sample that is not before the target moves the window back another 500
                // ms; once the window reaches 0, whatever sample is found is accepted.
                if (timeUs > sampleTime || seekTime == 0) {
                    keyFrameTime = sampleTime;
                    // Flush drops frames queued from the previous position, so output restarts at
                    // the new sync sample.
                    codec.flush();
                    return;
                }
                timeUs = seekTime;
            }
        }
    }


    /**
     * Called on the decode thread once per pass end, once per reported frame with a reversed time,
     * and once when the pass at the first sync sample ends.
     */
    public interface VideoDecodeListener {

        void onVideoGopEnd();

        void onVideoDecode(long duration);

        void onVideoFinish();

    }

    final class MagicDecodeThread extends Thread {

        @Override
        public void run() {
            MagicVideoReverseDecoder dataSource = MagicVideoReverseDecoder.this;
            // Finds the first sync sample's time, which marks where reverse playback ends.
            dataSource.extractor.seekTo(0, MediaExtractor.SEEK_TO_NEXT_SYNC);

            firstSampleTime = extractor.getSampleTime();

            dataSource.inputBuffers = dataSource.codec.getInputBuffers();

            // The first pass ends at the full duration.
            dataSource.seek(duration);


            while (dataSource.running) {

                dataSource.lock.lock();

                // await gives up the lock while parked and holds it again on wake-up.
                if (dataSource.paused) {
                    try {
                        dataSource.pauseCondition.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (dataSource.seekRequested) {
                    dataSource.endOfInput = false;
                    // Mode 0 is SEEK_TO_PREVIOUS_SYNC, so this pass runs from the sync sample at
                    // or before seekTarget up to seekTarget.
                    dataSource.extractor.seekTo(dataSource.seekTarget, 0);
                    dataSource.keyFrameTime = dataSource.extractor.getSampleTime();
                    dataSource.targetTime = dataSource.seekTarget;
                    dataSource.codec.flush();
                    dataSource.seekRequested = false;
                    // Wakes one waiter on pauseCondition once the seek has been applied.
                    dataSource.pauseCondition.signal();
                }
                dataSource.lock.unlock();

                if (!dataSource.endOfInput) {
                    // Waits at most 12 ms for a free input buffer; a negative index skips input
                    // for this iteration.
                    int inputIndex = dataSource.codec.dequeueInputBuffer(12000);


                    if (inputIndex >= 0) {
                        ByteBuffer buffer = dataSource.inputBuffers[inputIndex];
                        buffer.clear();

                        int sampleSize = dataSource.extractor.readSampleData(buffer, 0);

                        long sampleTime = dataSource.extractor.getSampleTime();

                        if (sampleSize >= 0) {
                            // Negative flags from the extractor are clamped to 0.
                            int sampleFlags = dataSource.extractor.getSampleFlags() > 0 ? dataSource.extractor.getSampleFlags() : 0;
                            dataSource.codec.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime, sampleFlags);
                        }

                        dataSource.extractor.advance();
                        // A negative size means no sample remains, so the same unused buffer
                        // carries the end-of-stream flag instead.
                        dataSource.endOfInput = sampleSize < 0;
                        if (dataSource.endOfInput) {
                            dataSource.codec.queueInputBuffer(inputIndex, 0, 0, sampleTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }


                }


                // Output is polled on every iteration, even after input has ended, so queued
                // frames drain.
                int outputIndex = dataSource.codec.dequeueOutputBuffer(dataSource.bufferInfo, 12000);

                if (outputIndex >= 0) {
                    if ((dataSource.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Config frame, should already have been passed to configure()
                        dataSource.codec.releaseOutputBuffer(outputIndex, false);
                        // continue restarts the loop, so running and paused are checked again.
                        continue;
                    }

                    if ((dataSource.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        dataSource.codec.releaseOutputBuffer(outputIndex, false);
                        // End of stream before targetTime still ends the pass.
                        dataSource.endPass();
                        continue;
                    }

                    // Empty buffers are released without rendering and are not reported.
                    boolean render = dataSource.bufferInfo.size != 0;

                    long sampleTime = dataSource.bufferInfo.presentationTimeUs;

                    dataSource.codec.releaseOutputBuffer(outputIndex, render
                    );

                    if (codec != null && listener != null && render) {
                        // A pass's own sync frame is skipped because the next pass, whose
                        // targetTime is that frame, reports it as its last frame; a frame at 0 is
                        // always reported.
                        if (sampleTime == 0 || sampleTime != keyFrameTime) {
                            // E.g. duration 10,000,000 and a presentation time of 9,600,000 report
                            // 400,000.
                            long time = duration - sampleTime;
                            dataSource.listener.onVideoDecode(time);
                        }
                    }

                    // Frames later than targetTime still inside the codec are discarded by the
                    // flush in the next seek().
                    if (sampleTime >= dataSource.targetTime) {
                        dataSource.endPass();
                    }


                }
            }

            MagicVideoReverseDecoder decoder = MagicVideoReverseDecoder.this;
            // Runs on the worker after the loop, so the codec and extractor are released only once
            // running is false.
            decoder.codec.stop();
            decoder.codec.release();
            decoder.extractor.release();
        }

    }
}
