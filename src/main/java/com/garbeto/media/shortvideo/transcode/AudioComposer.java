/*
 * Declares only contracts for audio composing: a callback for encoded audio buffers, output format
 * changes, progress and a final success flag, and an enum of the states a compose can be in.
 */
package com.garbeto.media.shortvideo.transcode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class AudioComposer {

    public interface AudioComposeListener {
        void onAudioCompose(ByteBuffer encBuffer, MediaCodec.BufferInfo bufferInfo);
        void onAudioFormatChange(MediaFormat outFormat);
        void onFinished(boolean success);
        void onProgress(float progress);
    }

    public enum ComposeState {
        INIT, PREPARED, RUNNING, ERROR, INTERRUPT, FINISHED
    }
}
