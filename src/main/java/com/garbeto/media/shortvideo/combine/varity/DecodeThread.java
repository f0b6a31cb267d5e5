/*
 * Runs one decode job for each MSG_START message on its own looper thread. For each job it opens
 * the given file, decodes the video track onto the shared decoder-texture surface, and reports
 * errors, progress, each rendered frame and completion to its listener. start() must run before
 * any message is sent, because it creates the handler stored in the shared config. The completion
 * callback runs inside the decode loop, so a follow-up MSG_START posted from it is handled only
 * after the current file's codec and extractor are released. The shared cancelled flag ends the
 * loop early.
 */
package com.garbeto.media.shortvideo.combine.varity;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.shortvideo.metadata.MediaInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
final class DecodeThread extends HandlerThread implements Handler.Callback {
    static final int MSG_START = 1;

    DecodeListener listener;

    private CombineConfig combiner;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private int lastProgress = 0;

    DecodeThread(CombineConfig combiner) {
        super("decode");
        this.combiner = combiner;
    }

    /**
     * Returns 0 on success, 4 when no video track is found (including when opening the file
     * throws), or 2 when no decoder exists for the track's MIME type. On success the extractor and
     * a started decoder are left in fields for the loop.
     */
    private int prepareDecoder(String videoPath) {
        int errorFlag = 0;

        int trackIndex = -1;
        try {
            extractor = MediaCodecUtils.createExtractor(videoPath);
            trackIndex = MediaCodecUtils.selectVideoTrack(extractor);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (trackIndex == -1) {
            // no usable video track
            return 4;
        }
        // Source metadata is filled before decoding starts, because the progress computation and
        // the frame fitting both read it.
        combiner.sourceInfo = new MediaInfo(videoPath, false);

        MediaFormat format = extractor.getTrackFormat(trackIndex);
        String type = format.getString(MediaFormat.KEY_MIME);
        try {
            decoder = MediaCodec.createDecoderByType(type);
        } catch (IOException e) {
            e.printStackTrace();
            // decoder could not be created
            return 2;
        }
        // Output is bound to the decoder-texture surface, so each rendered output buffer arrives
        // as a frame on that texture.
        decoder.configure(format, combiner.textureRenderer.surface, null, 0);
        decoder.start();

        return errorFlag;
    }

    /**
     * HandlerThread.getLooper blocks until the new thread has prepared its looper, so the handler
     * is ready once start returns. Messages sent to it run handleMessage on the decode thread.
     */
    @Override
    public synchronized void start() {
        super.start();

        combiner.decodeHandler = new Handler(getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case MSG_START:
                String path = (String) msg.obj;
                // The whole file is decoded synchronously inside this single message.
                int errorCode = prepareDecoder(path);
                if (errorCode != 0 && listener != null) {
                    listener.onError(errorCode);
                    return handled;
                }

                MediaExtractor mExtractor = extractor;
                MediaCodec mDecoder = decoder;
                ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                boolean noMoreInput = false;
                while (true) {
                    if (!noMoreInput) {
                        // Input is fed only until end of stream is queued. The 12000 µs timeout
                        // keeps the call from blocking for long, so output can still be drained.
                        int index = mDecoder.dequeueInputBuffer(12000);
                        if (index >= 0) {
                            ByteBuffer buffer = inputBuffers[index];
                            buffer.clear();

                            int sampleSize = mExtractor.readSampleData(buffer, 0);
                            long sampleTime = mExtractor.getSampleTime();
                            int sampleFlag = mExtractor.getSampleFlags();
                            if (sampleSize >= 0) {
                                // Negative flag values are replaced with 0, and any other value is
                                // passed on as read.
                                if (sampleFlag > 0) {
                                    sampleFlag = mExtractor.getSampleFlags();
                                } else {
                                    sampleFlag = 0;
                                }
                                mDecoder.queueInputBuffer(index, 0, sampleSize, sampleTime, sampleFlag);
                                mExtractor.advance();
                            } else {
                                // A negative sample size means the extractor has no more samples,
                                // so one empty end-of-stream buffer is queued and no further input
                                // is fed.
                                noMoreInput = true;
                                mDecoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            }
                        }
                    }

                    int index = mDecoder.dequeueOutputBuffer(bufferInfo, 12000);
                    // Negative indices, such as a timeout or a format or buffer change, are not
                    // handled separately; the loop simply tries again.
                    if (index < 0) {
                        continue;
                    }
                    // Codec config buffers carry no picture, so they are released without
                    // rendering.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        mDecoder.releaseOutputBuffer(index, false);
                        continue;
                    }

                    // Rendering a non-empty buffer sends it to the texture surface. That raises
                    // the frame-available callback which onVideoDecode waits for, so onVideoDecode
                    // is called only after the release.
                    boolean doRender = bufferInfo.size != 0;
                    mDecoder.releaseOutputBuffer(index, doRender);
                    if (doRender) {
                        int progress = (int) (bufferInfo.presentationTimeUs / combiner.sourceInfo.duration / 10);
                        if (listener != null) {
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.onDecodeProgress(progress);
                            }
                            listener.onVideoDecode(bufferInfo);
                        }
                    }
                    // Cancellation is checked only here, after an output buffer has been obtained,
                    // so a cancel takes effect at the next decoded output. The 100 percent report
                    // is made only on a natural end of stream.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || combiner.cancelled) {
                        if (listener != null) {
                            if (!combiner.cancelled) {
                                listener.onDecodeProgress(100);
                            }
                            listener.onDecodeFinished(combiner.cancelled);
                        }
                        break;
                    }
                }
                // The codec and extractor are released for each file; the next file's message
                // creates fresh ones.
                mDecoder.stop();
                mDecoder.release();
                mExtractor.release();
            default:
                // nothing to do
        }

        return false;
    }
}
