/*
 * Plays an audio file through an AudioTrack, changes its tempo with SoundTouch, can save the
 * result as an ADTS AAC file, and serves as a pts clock through getPts. prepare builds the
 * decoder, the optional encoder, SoundTouch and the track. start, pause, resume, seekTo and
 * release move the State value, and all of them are synchronized on the instance. Decoded PCM
 * reaches decodeListener, which forwards it to the encoder when saving and writes it to the track
 * either directly or through SoundTouch. Encoded frames reach encodeListener and are written to
 * the output stream, each after a 7-byte ADTS header. playedUs and writtenBytes track the written
 * audio so getPts can subtract what the track has not played yet.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.garbeto.media.codec.HandlerTaskQueue;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.shortvideo.IPtsProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Player with tone pitch preserved.
 * <p/>
 * <br/>Note: The output file format is ADTS(.aac).
 * <br/>Note: Call {@link #prepare()} before {@link #start()}.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class AudioSpeedPlayer implements IPtsProvider {

    /**
     * ADTS header size.
     */
    private static final int ADTS_HEADER_SIZE = 7;

    /**
     * Player completion callback.
     */
    public interface OnPlayerCompleteListener {
        void onComplete();
    }

    /**
     * Player error callback.
     */
    public interface OnPlayerErrorListener {
        void onError();
    }

    /**
     * Player states.
     */
    public enum State {

        /**
         * Initial state.
         */
        INIT,

        /**
         * After prepare.
         */
        PREPARE,

        /**
         * When playing.
         */
        PLAY,

        /**
         * After paused.
         */
        PAUSE,

    }

    /**
     * Read by prepare; setupCodecs returns 1 when it is empty and 2 when the file does not exist.
     */
    public String sourcePath;

    /**
     * Read by start, and only when saveToFile is true.
     */
    public String outputPath;

    /**
     * Copied into the decoder during prepare, so changes made later have no effect on the decoder.
     */
    public boolean loopPlayback;

    public boolean saveToFile;

    public boolean overwriteOutput;

    public State state = State.INIT;

    /**
     * Created only when saveToFile is true during prepare; every use of it is guarded by
     * saveToFile.
     */
    private AudioSpeedEncoder encoder;
    private AudioDecoder decoder;

    /**
     * Kept so release can free an encoder codec that was prepared but never started.
     */
    private MediaCodec preparedEncoderCodec;

    public SoundTouch soundTouch;

    private FileOutputStream fileStream;
    private BufferedOutputStream outputStream;

    private AudioTrack audioTrack;
    /**
     * Position in microseconds. Each decoded buffer resets it to the decoder's presentation time
     * plus its loop offset, and each counted write to the track then advances it.
     */
    private long playedUs;

    /**
     * AudioTrack minimum buffer size; also the chunk size for direct writes and the size of the
     * SoundTouch receive buffer.
     */
    private int bufferSize;

    private int sampleRate;
    private int channelCount;

    /**
     * Bound to the looper of the thread that constructs the player; the completion callback is
     * posted to it.
     */
    private HandlerTaskQueue handler = new HandlerTaskQueue(Looper.myLooper());

    // player complete listener
    public OnPlayerCompleteListener completeListener;


    public float tempo = 1;

    /**
     * pitch and rate are private and are only ever set to 1 in this class, so tempo alone picks
     * the direct or SoundTouch path.
     */
    private float pitch = 1;

    private float rate = 1;

    // playing song duration
    private long durationUs;

    // total bytes written to the audio track since the last reset
    private volatile int writtenBytes = 0;

    // system time base added to the reported pts
    private long startTimeUs = -1;

    // decoded sample buffer
    private byte[] decodedBuffer;
    // after soundTouch buffer
    private byte[] soundTouchBuffer;
    // after encoded buffer
    private byte[] encodedBuffer;

    // current encoded sample pts
    private long lastEncodedPts;

    /**
     * One header array rewritten for every encoded frame before it is written out.
     */
    private byte[] adtsHeader = new byte[ADTS_HEADER_SIZE];

    private float volume = 1;

    /**
     * Set by pause and consumed once by the encoder's wait-data listener, which then flushes the
     * output stream.
     */
    private boolean needsFlush = false;

    private DecodeListener decodeListener = new DecodeListener() {

        @Override
        public void onAudioFormatChanged(MediaFormat format) {
            // The track is rebuilt with the decoder's actual sample rate and channel count and
            // restarted. SoundTouch is drained, replaced and initialised with the current tempo.
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }

            setupAudioTrack();

            if (audioTrack != null) {
                audioTrack.play();
            }

            if (soundTouch != null) {
                soundTouch.clearBytes(soundTouch.handle);
                soundTouch.flushSamples();
            }

            setupSoundTouch();

            if (soundTouch != null) {
                SoundTouch st = soundTouch;
                st.init();
                st.changeTempo(tempo);
            }

        }

        @Override
        public void onAudioDecode(ByteBuffer outputBuffer, BufferInfo info) {
            // Restricts the view to the valid bytes so get copies exactly info.size bytes.
            outputBuffer.position(info.offset);
            outputBuffer.limit(info.offset + info.size);

            // used in saving to file or playing
            if (decodedBuffer == null || decodedBuffer.length != info.size) {
                decodedBuffer = new byte[info.size];
            }

            outputBuffer.get(decodedBuffer);

            // save to file
            if (saveToFile) {

                // With looping on, the end-of-stream flag is cleared before encoding so the
                // encoder keeps running across loop restarts.
                if (loopPlayback && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // mask eos on loop playback
                    BufferInfo encodeInfo = new BufferInfo();
                    encodeInfo.set(info.offset, info.size, info.presentationTimeUs, 0);
                    encoder.enqueue(outputBuffer, encodeInfo);
                } else {
                    encoder.enqueue(outputBuffer, info);
                }
            }

            // The clock resyncs to the source timestamp on each buffer, so error cannot build up
            // across buffers.
            playedUs = decoder.presentationTime + decoder.loopOffset;

            // realtime playing
            int remaining = decodedBuffer.length;
            int start = 0;

            // With every factor at 1, SoundTouch is bypassed. For example, 8192 bytes with
            // bufferSize 3528 are written as 3528, 3528 and 1136.
            if (pitch == 1 && rate == 1 && tempo == 1) {
                do {
                    // write bytes to audio track
                    int length = (remaining > bufferSize) ? bufferSize : remaining;
                    if (audioTrack != null) {
                        audioTrack.write(decodedBuffer, start, length);
                        // write may block; the bytes are counted only if the player is still in
                        // PLAY, because pause zeroes writtenBytes and the flushed bytes must not
                        // be counted again.
                        synchronized (AudioSpeedPlayer.this) {
                            if (State.PLAY == state) {
                                writtenBytes += length;
                                playedUs += bytesToMicros(length);
                            }
                        }
                    }

                    remaining -= length;
                    start += length;
                } while (remaining > 0);
            } else {

                // All decoded bytes go into SoundTouch, then receiveSamples is drained into the
                // fixed buffer until it returns 0.
                if (soundTouch != null) {
                    // put bytes to sound touch
                    soundTouch.putSamples(decodedBuffer);
                }

                if (soundTouchBuffer == null) {
                    soundTouchBuffer = new byte[bufferSize];
                }

                // receive bytes from sound touch
                int length = 0;
                if (soundTouch != null) {
                    length = soundTouch.receiveSamples(soundTouchBuffer);
                }

                while (length > 0) {
                    // write bytes to audio track
                    if (audioTrack != null) {
                        audioTrack.write(soundTouchBuffer, 0, length);
                        synchronized (AudioSpeedPlayer.this) {
                            if (State.PLAY == state) {
                                writtenBytes += length;
                                playedUs += bytesToMicros(length);
                            }
                        }
                    }

                    // receive rest bytes
                    if (soundTouch != null) {
                        length = soundTouch.receiveSamples(soundTouchBuffer);
                    }
                }
            }
        }

        @Override
        public void onDecodeFinished(boolean success) {

            // finish encoding
            if (saveToFile) {
                // encoder.stop is given the decoder's success flag.
                encoder.stop(success);
            }

            // pause soon
            pause();

            // call back player complete
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                }
            });
        }

    };


    // encode callback
    private EncodeListener encodeListener = new EncodeListener() {
        @Override
        public void onAudioFormatChange(MediaFormat format) {

        }

        @Override
        public void onAudioEncode(ByteBuffer outputBuffer, BufferInfo info) {

            if (info.size == 0) {
                return;
            }

            // Drops a frame whose pts plus the decoder's loop offset is below the pts of the last
            // written frame.
            if (info.presentationTimeUs + decoder.loopOffset < lastEncodedPts) {
                // drop un-order samples
                return;
            }

            outputBuffer.position(info.offset);
            outputBuffer.limit(info.offset + info.size);

            if (encodedBuffer == null || encodedBuffer.length != info.size) {
                encodedBuffer = new byte[info.size];
            }

            outputBuffer.get(encodedBuffer);

            // write adts header
            MediaCodecUtils.writeAdtsHeader(adtsHeader, sampleRate, channelCount, info.size);

            try {
                outputStream.write(adtsHeader, 0, adtsHeader.length);
                outputStream.write(encodedBuffer, 0, encodedBuffer.length);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // update pts
            lastEncodedPts = info.presentationTimeUs;
        }

        @Override
        public void onEncodeFinished(boolean success) {

        }

    };


    // =============================================================================================
    // Public
    // =============================================================================================

    /**
     * Set up decoder, encoder and audio track.
     */
    public synchronized int prepare() {
        int result = setupCodecs();
        if (result == 0) {
            state = State.PREPARE;
        }

        return result;
    }

    private int setupCodecs() {

        if (TextUtils.isEmpty(sourcePath)) {
            return 1;
        }

        // input file
        if (!new File(sourcePath).exists()) {
            return 2;
        }

    /*
     * 1. create extractor & decoder, parse media format
     * 2. create encoder
     * 3. set up sound touch
     * 4. set up audio track
     */

        MediaExtractor extractor = null;
        int trackIndex = -1;

        try {
            // Any exception here leaves trackIndex at -1, which maps to code 3.
            extractor = MediaCodecUtils.createExtractor(sourcePath);
            trackIndex = MediaCodecUtils.selectAudioTrack(extractor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (trackIndex == -1) {
            return 3;
        }

        MediaFormat format = extractor.getTrackFormat(trackIndex);
        String mime = format.getString(MediaFormat.KEY_MIME);

        // for audio track
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

        // duration may be missing from the format
        if (format.containsKey(MediaFormat.KEY_DURATION)) {
            durationUs = format.getLong(MediaFormat.KEY_DURATION);
        }

        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, null, null, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a codec that was created but failed to configure, before returning 4.
            if (null != codec) {
                codec.release();
            }
            return 4;
        }

        decoder = new AudioDecoder(extractor, codec);
        preparedEncoderCodec = null;
        decoder.looping = loopPlayback;
        decoder.listener = decodeListener;


        // encoder
        if (saveToFile) {
            // The AAC encoder format is built from the source's sample rate and channel count.
            format = MediaCodecUtils.createAacFormat(
                    MediaCodecUtils.buildAudioConfig(sampleRate, channelCount));

            mime = format.getString(MediaFormat.KEY_MIME);

            MediaCodec encoderCodec = null;
            try {
                encoderCodec = MediaCodec.createEncoderByType(mime);
                encoderCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (Exception e) {
                e.printStackTrace();
                if (null != encoderCodec) {
                    encoderCodec.release();
                }
                return 4;
            }

            encoder = new AudioSpeedEncoder(encoderCodec, format);
            preparedEncoderCodec = encoderCodec;
            encoder.setEncodeListener(encodeListener);
            // Whenever the encoder waits for data after a pause, the buffered file output is
            // flushed once.
            encoder.setWaitDataListener(new AudioSpeedEncoder.WaitDataListener() {
                @Override
                public void onWaitingData() {

                    // flush out stream
                    if (needsFlush && outputStream != null) {
                        needsFlush = false;
                        try {
                            outputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // sound touch
        setupSoundTouch();

        // audio track
        setupAudioTrack();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Audio track min buffer: ").append(bufferSize);

        return 0;
    }

    /**
     * A new wrapper on handle 0 with the current tempo and pitch; it is not initialised here, so
     * start or the format-change handler must call init before samples go in.
     */
    private void setupSoundTouch() {

        soundTouch = new SoundTouch(0, channelCount, sampleRate, tempo, pitch);
        soundTouch.changeRate(rate);

    }

    /**
     * Channel counts other than 1 or 2 fall back to a mono track.
     */
    private void setupAudioTrack() {

        // mono or stereo audio track
        int channel = AudioFormat.CHANNEL_OUT_MONO;
        if (channelCount == 1) {
            channel = AudioFormat.CHANNEL_OUT_MONO;
        } else if (channelCount == 2) {
            channel = AudioFormat.CHANNEL_OUT_STEREO;
        }

        int format = AudioFormat.ENCODING_PCM_16BIT;
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, channel, format);

        if (bufferSize <= 0) {
            // Fallback of 100 ms of 16-bit PCM when getMinBufferSize reports an error, for example
            // 44100 * 2 * 2 * 100 / 1000 = 17640 bytes.
            bufferSize = sampleRate * channelCount * (Short.SIZE / 8) * 100 / 1000;
        }

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channel, format,
                bufferSize, AudioTrack.MODE_STREAM);
        audioTrack.setStereoVolume(volume, volume);
    }

    /**
     * Closes the file streams, stops the track without releasing it, flushes SoundTouch, resets
     * the factors to 1 and returns the state to PREPARE.
     */
    private synchronized void resetState() {

        // close output streams
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        if (null != fileStream) {
            try {
                fileStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // audio track
        if (audioTrack != null) {
            audioTrack.stop();
        }

        if (soundTouch != null) {
            soundTouch.flushSamples();
        }

        tempo = 1;
        pitch = 1;
        rate = 1;

        state = State.PREPARE;

    }

    /**
     * 开始解码数据 如果需要保存数据，开始保存
     */
    public synchronized void start() {
        // Only acts from PREPARE; calls in any other state are ignored.
        if (state == State.PREPARE) {

            if (saveToFile) {
                File outputFile = new File(outputPath);

                // 检查是否重写保存
                if (overwriteOutput && outputFile.exists()) {
                    // With overwrite, the file is deleted, recreated and opened from the start;
                    // otherwise bytes are appended to the existing file.
                    outputFile.delete();
                }

                try {
                    if (overwriteOutput) {
                        outputFile.createNewFile();
                    }
                    fileStream = new FileOutputStream(outputFile, !overwriteOutput);
                    outputStream = new BufferedOutputStream(fileStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // reset encoded pts & start encoding
                lastEncodedPts = 0;
                // The encoder is started only if the stream opened; if opening failed, playback
                // still goes ahead without encoding.
                if ( outputStream != null ) {
                    // start encode
                    encoder.start();
                }
            }

            // init sound touch
            if (soundTouch != null) {
                // SoundTouch is initialised and the track started before the decoder begins
                // delivering PCM.
                soundTouch.init();
            }

            // play audio track
            if (audioTrack != null) {
                audioTrack.play();
            }

            // start decode
            decoder.start();

            // reset
            playedUs = 0;
            writtenBytes = 0;
            startTimeUs = -1;

            state = State.PLAY;
        }
    }

    /**
     * Must call when in playing state.
     */
    public synchronized void pause() {
        // only pause when playback
        if (state == State.PLAY) {

            // pause decode
            decoder.pause();

            // calculate current play duration
            if (audioTrack != null) {
                // The track is paused first so the unplayed amount is measured against a stopped
                // head, then flushed to drop those bytes. writtenBytes goes to 0 to match.
                audioTrack.pause();

                // subtract the duration written but not yet played
                playedUs -= getPlaybackDelayUs();

                // flush audio track
                audioTrack.flush();

                writtenBytes = 0;
            }


            if (soundTouch != null) {
                // flush bytes in touch
                soundTouch.clearBytes(soundTouch.handle);
            }

            // set pause state
            state = State.PAUSE;

            // flush out stream
            needsFlush = true;
        }
    }

    /**
     * Must call when in pause state.
     */
    public synchronized void resume() {
        // Counters reset because the track was flushed at pause; the decoder resumes only after
        // the track plays again.
        if (state == State.PAUSE) {
            writtenBytes = 0;
            startTimeUs = -1;

            if (audioTrack != null) {
                audioTrack.play();
            }

            decoder.resume();

            state = State.PLAY;
        }
    }

    /**
     * Only acts from PLAY or PAUSE; it stops the decoder, finishes the encoder with success and
     * resets the state.
     */
    private synchronized void stopPlayback() {
        if (state == State.PLAY || state == State.PAUSE) {

            // stop decode
            decoder.stop();

            // stop encode
            if (saveToFile) {
                // finish encoder
                encoder.stop(true);
            }

            // reset state
            resetState();
        }
    }

    /**
     * Takes milliseconds; seekTo(1500) seeks the decoder to 1,500,000 us and sets playedUs to that
     * value. It pauses first and sleeps 10 ms when playing, then resumes.
     */
    public synchronized void seekTo(long ms) {
        if (state == State.PLAY || state == State.PAUSE) {

            // remember whether playing
            boolean isPlaying = state == State.PLAY;

            // pause first
            if (isPlaying) {
                pause();

                // short wait
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // seek decoder
            decoder.seekTo(ms * 1000);

            // update play time
            playedUs = ms * 1000;

            if (isPlaying) {
                resume();
            }
        }
    }

    /**
     * Converts output bytes to source time. Frames are bytes / (channels * 2) for 16-bit PCM, and
     * multiplying by tempo counts the source time those frames covered. Stereo 44100 Hz with 8820
     * bytes gives 2205 frames, which is 50000 us at tempo 1 and 100000 us at tempo 2.
     */
    private long bytesToMicros(long bytes) {
        return (long) (bytes / (channelCount * 2L) * 1000000L * tempo / sampleRate);
    }

    /**
     * Duration of the bytes written to the audio track but not yet played.
     */
    private long getPlaybackDelayUs() {
        // The head position is in frames, so it is converted to bytes. With 17640 bytes written
        // and the head at 2205 stereo frames, 8820 bytes are unplayed.
        return bytesToMicros(writtenBytes - audioTrack.getPlaybackHeadPosition() * 2 * channelCount);
    }

    /**
     * The first call after start or resume latches the current monotonic time in microseconds as a
     * base. The result is that base plus playedUs, minus the unplayed delay while the track is
     * playing. With playedUs at 2,000,000 and a delay of 50,000, it returns base plus 1,950,000.
     */
    @Override
    public synchronized long getPts() {

        // 开始播放时间
        if (startTimeUs == -1) {
            startTimeUs = System.nanoTime() / 1000L;
        }

        long correctedPts = playedUs;

        // exclude the delay buffered in AudioTrack
        if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            correctedPts = playedUs - getPlaybackDelayUs();
        }

        return correctedPts + startTimeUs;
    }

    /**
     * Stop and release the player.
     */
    public synchronized void release() {
        // This is read before stopPlayback, because stopPlayback does nothing in PREPARE.
        boolean neverStarted = state == State.PREPARE;

        // stop first
        stopPlayback();

        // prepared but never started: the codecs and extractor were not released by a stop
        if (neverStarted) {
            decoder.codec.release();
            decoder.extractor.release();
            if (null != preparedEncoderCodec) {
                preparedEncoderCodec.release();
            }
        }
        preparedEncoderCodec = null;

        // The track is released only here; resetState just stops it.
        if (null != audioTrack) {
            audioTrack.release();
        }

        durationUs = 0;
        playedUs = 0;

        // Back to INIT, so prepare must run again before start.
        state = State.INIT;
    }


}
