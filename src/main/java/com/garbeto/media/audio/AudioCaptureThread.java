package com.garbeto.media.audio;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.garbeto.media.codec.Logger;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.config.AudioConfig;
import com.garbeto.media.shortvideo.audio.SoundTouch;

import java.nio.ByteBuffer;

/**
 * Reads PCM from a started AudioRecord, changes its tempo and pitch through SoundTouch when a speed
 * or pitch is set, encodes it to AAC and hands the output to the listener. Timestamps count the
 * samples handed to the encoder, in microseconds from 0. Ends when stopped is set; the owner then
 * releases soundTouch and encoder, so output still inside the encoder is dropped.
 */
public final class AudioCaptureThread extends Thread {
    private static final String TAG = "AudioCaptureThread";
    private static final long TIMEOUT_US = 10000;

    /**
     * Pitch given to SoundTouch; 1 leaves it unchanged.
     */
    public float pitch = 1.f;
    /**
     * Created when a speed other than 1 or a pitch is set.
     */
    public volatile SoundTouch soundTouch;
    /**
     * While set, silence is encoded in place of the microphone input.
     */
    public volatile boolean silent;
    public volatile boolean paused;
    public volatile boolean stopped;
    public MediaCodec encoder;
    /**
     * Presentation time of the next PCM sample, in microseconds.
     */
    public long timestamp;

    private final AudioRecord audioRecord;
    private final AudioConfig config;
    private volatile OnAudioEncodeListener listener;
    /**
     * PCM frames handed to the encoder so far; timestamp is derived from it.
     */
    private long frames;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public AudioCaptureThread(AudioRecord audioRecord, AudioConfig config) {
        super("AudioCaptureThread");
        this.audioRecord = audioRecord;
        this.config = config;
    }

    public void setOnAudioEncodeListener(OnAudioEncodeListener listener) {
        this.listener = listener;
    }

    /**
     * Record speed: 2 plays the sound back twice as fast, 0.5 at half speed. The pitch stays.
     */
    public synchronized void setSpeed(float speed) {
        if (soundTouch == null && (speed != 1.f || pitch != 1.f)) {
            SoundTouch st = new SoundTouch(0, config.channelCount, config.sampleRate, speed, pitch);
            st.init();
            soundTouch = st;
        } else if (soundTouch != null) {
            soundTouch.changeTempo(speed);
        }
    }

    @Override
    public void run() {
        try {
            MediaFormat format = MediaCodecUtils.createAacFormat(config);
            encoder = MediaCodec.createEncoderByType(config.mime);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            return;
        }
        byte[] pcm = new byte[AudioRecordHelper.getBufferSize(config)];
        byte[] processed = new byte[pcm.length * 4];
        while (!stopped) {
            if (paused) {
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            int read = audioRecord.read(pcm, 0, pcm.length);
            if (read <= 0) {
                try {
                    sleep(5);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            if (silent) {
                java.util.Arrays.fill(pcm, 0, read, (byte) 0);
            }
            SoundTouch st = soundTouch;
            if (st != null) {
                byte[] input = read == pcm.length ? pcm : java.util.Arrays.copyOf(pcm, read);
                synchronized (this) {
                    st.putSamples(input);
                    int received;
                    while ((received = st.receiveSamples(processed)) > 0) {
                        encode(processed, received);
                    }
                }
            } else {
                encode(pcm, read);
            }
        }
    }

    /**
     * Feeds length bytes of PCM and drains what the encoder has ready.
     */
    private void encode(byte[] data, int length) {
        MediaCodec codec = encoder;
        if (codec == null) {
            return;
        }
        try {
            int offset = 0;
            do {
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer input = codec.getInputBuffers()[index];
                    input.clear();
                    int size = Math.min(length - offset, input.remaining());
                    input.put(data, offset, size);
                    offset += size;
                    codec.queueInputBuffer(index, 0, size, timestamp, 0);
                    frames += size / (2 * config.channelCount);
                    timestamp = frames * 1000000L / config.sampleRate;
                }
                drain();
            } while (offset < length && !stopped);
        } catch (IllegalStateException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }

    private void drain() {
        MediaCodec codec = encoder;
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                OnAudioEncodeListener l = listener;
                if (l != null) {
                    l.onAudioFormatChange(codec.getOutputFormat());
                }
            } else if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffers()[index];
                OnAudioEncodeListener l = listener;
                if (l != null && bufferInfo.size > 0) {
                    output.position(bufferInfo.offset);
                    output.limit(bufferInfo.offset + bufferInfo.size);
                    l.onAudioEncode(output, bufferInfo);
                }
                codec.releaseOutputBuffer(index, false);
            } else if (index != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                break;
            }
        }
    }
}
