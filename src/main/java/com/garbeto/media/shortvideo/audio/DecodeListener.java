package com.garbeto.media.shortvideo.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * 解码的监听接口
 */
public interface DecodeListener {

    /**
     * 解码格式更改回调
     * @param audioFormat MediaFormat
     */
    void onAudioFormatChanged(MediaFormat audioFormat);

    /**
     * 音频解码回调
     * @param outputBuffer The output buffer
     * @param info The buffer info
     */
    void onAudioDecode(ByteBuffer outputBuffer, MediaCodec.BufferInfo info);

    /**
     * 音频解码结束回调
     * @param success Flag
     */
    void onDecodeFinished(boolean success);

}
