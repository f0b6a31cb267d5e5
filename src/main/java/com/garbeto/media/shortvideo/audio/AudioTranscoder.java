/*
 * Re-encodes decoded audio to AAC through AudioSpeedEncoder2 and writes each encoded frame to a
 * file after an ADTS header. Decoded buffers go directly to encoder.enqueue. When decoding ends,
 * encoder.finish blocks until both encoder threads are done. Encoded frames arrive on the
 * encoder's output thread and are written to the buffered stream. On encode completion the
 * extractor is released, the streams are closed, and a listener callback is posted to the handler.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.garbeto.media.codec.HandlerTaskQueue;
import com.garbeto.media.codec.MediaCodecUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 音频转码（解码后编码）的接口
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class AudioTranscoder implements DecodeListener, EncodeListener {

    private MediaExtractor extractor;

    private AudioSpeedEncoder2 encoder;

    private BufferedOutputStream outputStream;
    private FileOutputStream fileStream;


    private byte[] adtsHeader;
    private byte[] encodedBuffer;
    private int sampleRate;
    private int channelCount;


    private HandlerTaskQueue handler;
    private boolean running;
    AudioTranscodeListener listener;


    public interface AudioTranscodeListener {
        void onFinished();

        void onInterrupted();
    }

    @Override
    public void onAudioFormatChanged(MediaFormat format) {


    }

    @Override
    public void onAudioDecode(ByteBuffer outputBuffer, BufferInfo info) {

        // enqueue splits the buffer into chunks of at most the encoder's max input size and queues
        // them for its input thread.
        encoder.enqueue(outputBuffer, info);
    }

    @Override
    public void onDecodeFinished(boolean success) {

        // Blocks the calling thread until the encoder's input and output threads have ended.
        encoder.finish(success);
    }

    @Override
    public void onAudioFormatChange(MediaFormat format) {


    }

    @Override
    public void onAudioEncode(ByteBuffer outputBuffer, BufferInfo info) {

        // Empty frames are skipped, so no header is written without a payload.
        if (info.size == 0) {
            return;
        }

        outputBuffer.position(info.offset);
        outputBuffer.limit(info.offset + info.size);

        // The array is reused while frame sizes match and reallocated when they differ.
        if (encodedBuffer == null || encodedBuffer.length != info.size) {
            encodedBuffer = new byte[info.size];
        }

        outputBuffer.get(encodedBuffer);
        // The header length field is taken from info.size, the same byte count written below.
        MediaCodecUtils.writeAdtsHeader(adtsHeader, sampleRate, channelCount, info.size);

        try {
            outputStream.write(adtsHeader, 0, adtsHeader.length);
            outputStream.write(encodedBuffer, 0, encodedBuffer.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEncodeFinished(boolean success) {

        // This cleanup runs on the encoder output thread before the callback is posted. running is
        // cleared last.
        extractor.release();

        // Closing the buffered stream first flushes its pending bytes into fileStream, which is
        // closed afterwards.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != fileStream) {
            try {
                fileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (success) {
            // The callback is posted so the listener runs on the handler's looper instead of the
            // encoder output thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onInterrupted();
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onFinished();
                    }
                }
            });
        }

        running = false;
    }


}
