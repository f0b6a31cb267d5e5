package com.garbeto.media.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.garbeto.media.codec.Logger;
import com.garbeto.media.config.AudioConfig;

/**
 * Creates the microphone AudioRecord for an AudioConfig: 16-bit PCM from the MIC source.
 */
public final class AudioRecordHelper {
    private static final String TAG = "AudioRecordHelper";

    private AudioRecordHelper() {
    }

    /**
     * Buffer of at least the platform minimum and at least 4096 bytes.
     */
    public static int getBufferSize(AudioConfig config) {
        int minSize = AudioRecord.getMinBufferSize(config.sampleRate, config.getChannelConfig(),
                AudioFormat.ENCODING_PCM_16BIT);
        return Math.max(minSize, 4096);
    }

    public static AudioRecord createAudioRecord(AudioConfig config) {
        return new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, config.getChannelConfig(),
                AudioFormat.ENCODING_PCM_16BIT, getBufferSize(config));
    }

    /**
     * Whether the microphone can be opened and started with this config: false without the
     * RECORD_AUDIO permission or while another app holds the microphone.
     */
    public static boolean isRecordable(AudioConfig config) {
        AudioRecord record = null;
        try {
            record = createAudioRecord(config);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            boolean recording = record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            record.stop();
            return recording;
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            return false;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }
}
