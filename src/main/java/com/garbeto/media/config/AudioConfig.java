package com.garbeto.media.config;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;

/**
 * Audio capture and AAC encoder parameters: sample rate in Hz, channel count, bit rate in bps.
 * The default is 44100 Hz mono at 64 kbps, AAC LC.
 */
public final class AudioConfig {
    public static final String MIME_AAC = "audio/mp4a-latm";

    public int sampleRate = 44100;
    public int channelCount = 1;
    public int bitRate = 64000;
    public int aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    public String mime = MIME_AAC;

    public static AudioConfig defaultConfig() {
        return new AudioConfig();
    }

    /**
     * AudioFormat channel mask for AudioRecord: mono for one channel, stereo otherwise.
     */
    public int getChannelConfig() {
        return channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
    }
}
