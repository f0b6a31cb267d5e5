/*
 * Runs a MediaCodec video encoder whose output a background thread drains: codec-config buffers
 * are dropped, encoded frames and format changes go to an EncoderListener, and end of stream ends
 * the thread. Input comes either through a surface or through the codec's byte buffers. Calls go
 * setListener, then start, then finish, which signals end of input, waits for the thread, and
 * stops and releases the codec.
 */
package com.garbeto.media.shortvideo.transcode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class Mp4VideoEncoder {
    private EncoderOutputThread outputThread;

    public MediaCodec codec;
    public int lastIndex;
    public int pendingIndex;
    public int frameCount;

    private boolean useByteBufferInput;
    public ByteBuffer[] inputBuffers;
    /**
     * Byte-buffer input only: the encoder's color format and frame size, for the YUV conversion.
     */
    public int colorFormat;
    public int width;
    public int height;

    public Mp4VideoEncoder(MediaCodec codec) {
        this.codec = codec;
        this.outputThread = new EncoderOutputThread(this.codec);
    }

    public void setListener(EncoderListener listener) {
        outputThread.listener = listener;
    }

    /**
     * The codec is started before the output thread so the thread's first dequeue runs on a
     * started codec; in byte-buffer mode the input buffer array is fetched for callers to fill.
     */
    public void start(boolean byteBufferMode) {
        codec.start();
        outputThread.start();

        useByteBufferInput = byteBufferMode;
        if(byteBufferMode) {
            inputBuffers = codec.getInputBuffers();
        }
    }

    /**
     * finishedOk is stored for the thread to pass to onEncodeFinished when the end-of-stream
     * buffer comes out.
     */
    public void finish(boolean finishedOk) {
        outputThread.finishedOk = finishedOk;
        if(!useByteBufferInput) {
            codec.signalEndOfInputStream();
        } else {
            int index = -1;
            // Polls with a 12 ms timeout until an input buffer frees up, with no limit on the
            // wait.
            while(index < 0) {
                index = codec.dequeueInputBuffer(12000);
            }
            // A one-byte buffer at timestamp 0 carries the end-of-stream flag.
            byte[] empty = new byte[1];
            ByteBuffer buffer = inputBuffers[index];
            buffer.clear();
            buffer.put(empty, 0, 1);
            codec.queueInputBuffer(index, 0, 1,0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        try {
            // Joining first keeps the codec from being stopped and released while the thread is
            // still dequeuing.
            outputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        codec.stop();
        codec.release();
    }

    private static final class EncoderOutputThread extends Thread {
        private MediaCodec codec;
        private MediaCodec.BufferInfo bufferInfo;
        boolean finishedOk;

        EncoderListener listener;

        EncoderOutputThread(MediaCodec codec) {
            this.codec = codec;
            this.bufferInfo = new MediaCodec.BufferInfo();
        }

        @Override
        public void run() {
            // The output buffer array is fetched before the loop and again when the codec replaces it.
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            while(true) {
                // Other negative results, such as a timeout, just loop again.
                int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 12000);
                if(outputIndex >= 0) {
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(outputIndex, false);
                    } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        codec.releaseOutputBuffer(outputIndex, false);
                        if (listener != null) listener.onEncodeFinished(this.finishedOk);
                        break;
                    } else {
                        ByteBuffer buffer = outputBuffers[outputIndex];
                        // The listener must finish with the buffer before returning, since the
                        // buffer goes back to the codec right after.
                        if (listener != null) listener.onVideoData(buffer, bufferInfo);
                        codec.releaseOutputBuffer(outputIndex, false);
                    }
                } else if(outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = codec.getOutputFormat();
                    if(listener != null) listener.onVideoFormatChange(format);
                } else if(outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                }
            }
        }
    }

    public interface EncoderListener {
          void onEncodeFinished(boolean btsOk);
          void onVideoFormatChange(MediaFormat format);
          void onVideoData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);
    }

}
