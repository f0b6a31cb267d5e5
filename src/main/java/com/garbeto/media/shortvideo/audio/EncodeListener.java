package com.garbeto.media.shortvideo.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * 编码监听接口
 */
public interface EncodeListener {

    /**
     * 音频格式更改回调
     * @param format The new format
     */
    void onAudioFormatChange(MediaFormat format);

    /**
     * 音频编码回调
     * @param outputBuffer The output buffer
     * @param info The buffer info
     */
    void onAudioEncode(ByteBuffer outputBuffer, MediaCodec.BufferInfo info);

    /**
     * 编码结束回调
     * @param success 用于判断是否编码异常退出
     */
    void onEncodeFinished(boolean success);

}
