/*
 * Holds only a callback contract for resampled audio bytes with their buffer info, and for the end
 * of resampling.
 */
package com.garbeto.media.shortvideo.transcode;

import android.media.MediaCodec;

public final class AudioResample {


    public interface OnAudioResampleListener {
        public void onResample(byte[] audioData, MediaCodec.BufferInfo bufferInfo);
        public void onResampleFinish();
    }
}
