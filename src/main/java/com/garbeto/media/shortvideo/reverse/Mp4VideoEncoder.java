/*
 * Pairs a video MediaCodec encoder with a thread that drains its output into an EncoderListener.
 * The thread passes each data buffer to onVideoData before releasing it, reports format changes,
 * refreshes its buffer array, and on the end-of-stream buffer calls onEncodeFinished with success
 * and exits, so listener and success must be set before then.
 */
package com.garbeto.media.shortvideo.reverse;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class Mp4VideoEncoder {

    public MediaCodec codec;
    public ByteBuffer[] inputBuffers;
    /**
     * Used only for byte-buffer input: the chosen YUV color format and the frame size the
     * conversion targets.
     */
    int colorFormat;
    int width;
    int height;
    /**
     * When true, end of input is sent as a flagged byte buffer rather than through
     * signalEndOfInputStream.
     */
    public boolean endOfStreamPending;
    public EncoderThread outputThread;

    Mp4VideoEncoder(MediaCodec codec) {
        this.codec = codec;

        outputThread = new EncoderThread(codec);
    }

    public static final class EncoderThread extends Thread {

        EncoderListener listener;
        boolean success;
        private final static int TIMEOUT_US = 12000;
        private MediaCodec codec;
        private MediaCodec.BufferInfo bufferInfo;

        EncoderThread(MediaCodec codec) {

            this.codec = codec;
            bufferInfo = new MediaCodec.BufferInfo();

        }

        @Override
        public void run() {

            ByteBuffer[] outputBuffers = codec.getOutputBuffers();

            while (true) {

                // A timeout returns INFO_TRY_AGAIN_LATER, which matches none of the branches, so
                // the loop just polls again.
                int outputIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                if (outputIndex >= 0) {

                    // Codec config buffers are dropped; the muxer gets that data from the format
                    // reported with INFO_OUTPUT_FORMAT_CHANGED.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {

                        codec.releaseOutputBuffer(outputIndex, false);
                        continue;

                    }

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                        codec.releaseOutputBuffer(outputIndex, false);
                        if (listener != null) {
                            listener.onEncodeFinished(success);
                        }
                        break;

                    }

                    // The listener must copy or write the data before it returns, because the
                    // buffer goes back to the codec right after.
                    ByteBuffer outputBuffer = outputBuffers[outputIndex];
                    if (listener != null) {

                        listener.onVideoData(outputBuffer, bufferInfo);

                    }

                    codec.releaseOutputBuffer(outputIndex, false);
                    continue;

                }

                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                    MediaFormat newFormat = codec.getOutputFormat();
                    if (listener != null) {
                        listener.onVideoFormatChange(newFormat);
                    }

                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                    outputBuffers = codec.getOutputBuffers();

                }
            }
        }
    }

    interface EncoderListener {
        void onVideoData(ByteBuffer buffer, MediaCodec.BufferInfo info);

        void onVideoFormatChange(MediaFormat newFormat);

        void onEncodeFinished(boolean success);
    }
}
