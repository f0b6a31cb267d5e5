package com.garbeto.media.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Receives the AAC output of the microphone capture. Called on the capture thread; the buffer is
 * handed back to the codec when the call returns, so keep a copy of anything needed later.
 */
public interface OnAudioEncodeListener {

    void onAudioEncode(ByteBuffer buffer, MediaCodec.BufferInfo info);

    void onAudioFormatChange(MediaFormat format);
}
