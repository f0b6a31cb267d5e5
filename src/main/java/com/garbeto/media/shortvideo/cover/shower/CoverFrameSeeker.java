/*
 * Shows the frame at a chosen time of a video on a Surface supplied by the caller. The constructor
 * opens the file's video track and starts a decoder that renders to that surface. If the path or
 * surface is null, or setup fails, the object stays unusable and seekTo does nothing. Each seekTo
 * jumps to the preceding sync frame and decodes forward to the target, and release frees the
 * extractor and decoder and disables further seeks.
 */
package com.garbeto.media.shortvideo.cover.shower;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.garbeto.media.codec.MediaCodecUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class CoverFrameSeeker {
    private boolean unavailable = true;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private ByteBuffer[] inputBuffers;

    private String sourcePath;
    private Surface outputSurface;
    private MediaFormat format;

    private boolean released = false;

    public CoverFrameSeeker(String videoPath, Surface surface) {
        // Null arguments leave unavailable set to true.
        if (videoPath == null || surface == null) {
            return;
        }
        sourcePath = videoPath;
        outputSurface = surface;
        try {
            extractor = MediaCodecUtils.createExtractor(sourcePath);
            int index = MediaCodecUtils.selectVideoTrack(extractor);
            format = extractor.getTrackFormat(index);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (extractor == null) {
            return;
        }
        String type = format.getString(MediaFormat.KEY_MIME);
        try {
            decoder = MediaCodec.createDecoderByType(type);
            decoder.configure(format, outputSurface, null, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (decoder == null) {
            return;
        }
        // Reached only when both the extractor and the decoder exist.
        unavailable = false;
        decoder.start();
        inputBuffers = decoder.getInputBuffers();
    }

    /**
     * Position is in milliseconds and is scaled to microseconds for the extractor. Flushing drops
     * frames left over from any earlier seek. Every decoded frame on the way is rendered, so the
     * last one shown is the target. For example, seekTo(1500) with sync frames at 0 and 1000 ms
     * starts reading at 1,000,000 µs and stops at the first rendered frame at or after 1,500,000
     * µs.
     */
    public void seekTo(long position) {
        if (unavailable || released) {
            return;
        }
        extractor.seekTo(position * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        decoder.flush();

        boolean inputDone = false;
        while (true) {
            // Once end of stream has been queued, input is skipped by using index -1 and only
            // output is drained.
            int index = inputDone ? -1 : decoder.dequeueInputBuffer(12000);
            if (index >= 0) {
                ByteBuffer buffer = inputBuffers[index];
                buffer.clear();

                int sampleSize = extractor.readSampleData(buffer, 0);
                long sampleTime = extractor.getSampleTime();
                int sampleFlag = extractor.getSampleFlags();
                if (sampleSize >= 0) {
                    if (sampleFlag > 0) {
                        sampleFlag = extractor.getSampleFlags();
                    } else {
                        sampleFlag = 0;
                    }
                    decoder.queueInputBuffer(index, 0, sampleSize, sampleTime, sampleFlag);
                    extractor.advance();
                } else {
                    // At the end of the file an empty end-of-stream buffer is queued, and the loop
                    // ends when that flag reaches the output.
                    decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                }
            }

            index = decoder.dequeueOutputBuffer(bufferInfo, 12000);
            if (index < 0) {
                continue;
            }
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                decoder.releaseOutputBuffer(index, false);
                continue;
            }

            boolean doRender = bufferInfo.size != 0;
            long pts = bufferInfo.presentationTimeUs;
            decoder.releaseOutputBuffer(index, doRender);

            // Stops at the first rendered frame at or past the target, or at end of stream when
            // the target lies beyond the last frame.
            if ((doRender && pts >= position * 1000) || (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
        }
    }

    /**
     * Sets released first so later seekTo calls return at once, and nulls each field so a second
     * call skips it.
     */
    public void release() {
        released = true;
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }
}
