package com.garbeto.media.processor;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Consumer of the recorder's encoded streams between start and stop. The data calls come from the
 * encoder threads.
 */
public interface IProcessor {

    void start();

    void stop();

    void onAudioData(ByteBuffer buffer, MediaCodec.BufferInfo info);

    void onVideoData(ByteBuffer buffer, MediaCodec.BufferInfo info);

    void onAudioFormatChange(MediaFormat format);

    void onVideoFormatChange(MediaFormat format);

    /**
     * Which streams the output must hold.
     */
    void setNeedVideoAudio(boolean video, boolean audio);
}
