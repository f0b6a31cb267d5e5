package com.garbeto.media.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Receives the output of a video encoder on its drain thread. The buffer goes back to the codec
 * when the call returns.
 */
public interface OnVideoEncodeListener {

    void onVideoEncode(ByteBuffer buffer, MediaCodec.BufferInfo info);

    void onVideoFormatChange(MediaFormat format);
}
