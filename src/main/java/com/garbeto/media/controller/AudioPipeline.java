/*
 * Mutable holder for audio settings and runtime objects. At START, StreamController reads pitch,
 * speed and silent from it and fills in audioRecord and audioThread.
 */
package com.garbeto.media.controller;

import android.media.AudioRecord;

import com.garbeto.media.audio.AudioCaptureThread;
import com.garbeto.media.audio.OnAudioEncodeListener;
import com.garbeto.media.config.AudioConfig;

public final class AudioPipeline {
    public AudioConfig audioConfig;
    public AudioCaptureThread audioThread;
    float pitch = 1.f;
    AudioRecord audioRecord;
    public float speed;
    boolean silent;
    OnAudioEncodeListener encodeListener;

    public AudioPipeline() {
        speed = 1.f;
        audioConfig = AudioConfig.defaultConfig();
    }
}
