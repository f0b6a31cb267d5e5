/*
 * Transcodes the audio track of a media file into AAC and writes each packet to a file with its
 * own ADTS header. prepare opens the input, picks the audio track and builds the decoder, the AAC
 * encoder wrapper and a SoundTouch instance. start opens the output file, then starts the encoder
 * and then the decoder. Decoded PCM reaches the encoder through decodeListener, and encoded
 * packets come back on the encoder's drain thread through encodeListener, which appends them to
 * the shared buffered stream. When decoding ends, the encoder is stopped, the stream closed, the
 * state set to PAUSE and onComplete posted to the constructing thread's looper.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.garbeto.media.codec.HandlerTaskQueue;
import com.garbeto.media.codec.MediaCodecUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class AudioExtractor {

    /**
     * INIT lasts until prepare succeeds and PREPARE until start succeeds. PLAY holds while
     * decoding, and PAUSE follows pause or the end of decoding. start does nothing in any state
     * but PREPARE.
     */
    private enum State {
        INIT,
        PREPARE,
        PLAY,
        PAUSE
    }

    AudioDecoder decoder;
    AudioSpeedEncoder speedEncoder;
    HandlerTaskQueue handler;
    /**
     * onError and onComplete are both posted through handler, never called directly from the
     * decoding or encoding threads.
     */
    public AudioExtractorListener listener;

    /**
     * Copied into the decoder's looping flag in openInput; later changes do not reach a decoder
     * that already exists.
     */
    private boolean muted = false;
    private State state = State.INIT;
    private String inputPath;
    private String outputPath;
    SoundTouch touch;

    long decodedPtsUs; //解码数据Pts
    /**
     * start resets it to 0, and onAudioEncode drops any packet whose pts is below it.
     */
    long lastEncodedPtsUs;//编码数据Pts

    /**
     * Taken from the track format only when it has a durationUs key; otherwise it keeps its
     * earlier value, 0 on the first prepare.
     */
    private long durationUs;

    /**
     * Reused across callbacks and reallocated only when the packet size changes; encodeBuffer
     * below works the same way for encoded packets.
     */
    byte[] decodeBuffer;
    byte[] encodeBuffer;


    int sampleRate;
    int channelCount;
    float speed = 1.0f;
    private float pitch = 1.0f;
    private float tempo = 1.0f;

    /**
     * Gates creation of the encoder in openInput and of the output file in start; when false,
     * decoded data is not passed on.
     */
    boolean encodeEnabled = true;
    /**
     * When true, start removes any existing file and writes from the beginning; when false,
     * packets are appended to it.
     */
    private boolean overwrite = true;
    private FileOutputStream fileStream;
    BufferedOutputStream output;
    /**
     * Holds the 7-byte ADTS header (no CRC), rebuilt before every packet is written.
     */
    byte[] adtsHeader = new byte[7];
    /**
     * Shared between the thread calling pause and the encoder's drain thread, which clears it.
     */
    boolean needsFlush = false;

    private DecodeListener decodeListener = new DecodeListener() {
        @Override
        public final void onAudioDecode(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            // Narrows the view to the valid decoded bytes so that get copies exactly info.size
            // bytes.
            buffer.position(info.offset);
            buffer.limit(info.offset + info.size);
            if (decodeBuffer == null || decodeBuffer.length != info.size) {
                decodeBuffer = new byte[info.size];
            }
            buffer.get(decodeBuffer);

            if (encodeEnabled) {
                speedEncoder.enqueue(buffer, info);
            }
            // The source position is the decoder's presentationTime plus its loopOffset.
            decodedPtsUs = decoder.presentationTime + decoder.loopOffset;
        }

        @Override
        public final void onDecodeFinished(boolean looped) {
            // stop waits for the feed and drain threads to end, so every packet the drainer
            // received has been written before the stream is closed below.
            speedEncoder.stop(looped);
            // Closing the buffered stream flushes the last packets and releases the file.
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Moves PLAY to PAUSE and sets needsFlush, the same path a caller's pause takes.
            pause();
            // Posted so onComplete runs on the looper captured in the constructor rather than on
            // the thread that reports the end of decoding.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
        }

        @Override
        public final void onAudioFormatChanged(MediaFormat format) {
            // The decoder's actual output format replaces the values read from the track, and ADTS
            // headers written from now on use them.
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // The old instance's pending data is cleared and flushed before a new one is built for
            // the new rate and channel count.
            if (touch != null) {
                SoundTouch.clearBytes(touch.handle);
                touch.flushSamples();
            }
            initSoundTouch();
            if (touch != null) {
                touch.init();
                // The fresh instance gets the current speed as its tempo.
                touch.changeTempo(speed);
            }
        }
    };

    public AudioExtractor(String input, String output) {
        // Captures the calling thread's looper; listener callbacks are posted to it.
        handler = new HandlerTaskQueue(Looper.myLooper());
        inputPath = input;
        outputPath = output;
    }

    /**
     * Returns 0 and moves to PREPARE on success; otherwise returns the openInput code and leaves
     * the state unchanged.
     */
    public final synchronized int prepare() {
        int err = openInput();
        if (err == 0) {
            state = State.PREPARE;
        }
        return err;
    }

    /**
     * Error codes: 1 for an empty path, 2 for a missing file, 3 when no audio track is found or
     * creating the extractor throws, and 4 when the decoder or encoder cannot be created or
     * configured.
     */
    private int openInput() {
        int err;

        if (TextUtils.isEmpty(inputPath)) {
            err = 1;
        } else if (!(new File(inputPath).exists())) {
            err = 2;
        } else {
            MediaExtractor extractor = null;
            // Check if the video has an audio track
            int audioTrackIndex = -1;
            try {
                extractor = MediaCodecUtils.createExtractor(inputPath);
                audioTrackIndex = MediaCodecUtils.selectAudioTrack(extractor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // audioTrackIndex stays -1 if extractor creation threw, so the extractor is used below
            // only when it exists.
            if (audioTrackIndex == -1) {
                err = 3;
            } else {
                MediaFormat audioFormat = extractor.getTrackFormat(audioTrackIndex);
                String mime = audioFormat.getString(MediaFormat.KEY_MIME);
                sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                if (audioFormat.containsKey("durationUs")) {
                    durationUs = audioFormat.getLong("durationUs");
                }
                MediaCodec audioDecoder = null;
                MediaCodec audioEncoder;
                try {
                    audioDecoder = MediaCodec.createDecoderByType(mime);
                    audioDecoder.configure(audioFormat, null, null, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A codec that was created but failed to configure is released before
                    // returning 4.
                    if (audioDecoder != null) {
                        audioDecoder.release();
                    }
                    err = 4;
                    return err;
                }
                decoder = new AudioDecoder(extractor, audioDecoder);
                decoder.looping = muted;
                decoder.listener = decodeListener;

                if (encodeEnabled) {
                    // The AAC output keeps the source track's sample rate and channel count.
                    MediaFormat outputFormat = MediaCodecUtils.createAacFormat(MediaCodecUtils.buildAudioConfig(sampleRate, channelCount));
                    String outputMime = outputFormat.getString(MediaFormat.KEY_MIME);
                    audioEncoder = null;
                    try {
                        audioEncoder = MediaCodec.createEncoderByType(outputMime);
                        audioEncoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (audioEncoder != null) {
                            audioEncoder.release();
                        }
                        err = 4;
                        return err;
                    }
                    speedEncoder = new AudioSpeedEncoder(audioEncoder, outputFormat);
                    speedEncoder.setEncodeListener(encodeListener);
                    speedEncoder.setWaitDataListener(new AudioSpeedEncoder.WaitDataListener() {
                        @Override
                        public final void onWaitingData() {
                            // Runs on the drain thread each time the encoder waits with no output,
                            // so buffered packets reach the file once after each pause.
                            if (needsFlush) {
                                needsFlush = false;
                                try {
                                    output.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                err = 0;
                // SoundTouch is built only after both codecs were set up.
                initSoundTouch();
            }
        }
        return err;
    }

    /**
     * Replaces touch with a new instance built from the current channel count, sample rate, speed
     * and pitch, then sets its rate to tempo.
     */
    final void initSoundTouch() {
        touch = new SoundTouch(0, channelCount, sampleRate, speed, pitch);
        touch.changeRate(tempo);
    }

    public final synchronized void start() {
        if (state != State.PREPARE) {
            return;
        }

        if (encodeEnabled) {
            File output = new File(outputPath);
            // If the old file cannot be deleted, rename it away and delete the renamed file.
            if (overwrite && output.exists() && !output.delete()) {
                // Example: out.aac is renamed to out.aac.tmp and that file is deleted.
                File back = new File(output.getAbsolutePath() + ".tmp");
                if (output.renameTo(back)) {
                    back.delete();
                }
            }

            try {
                if (overwrite) {
                    output.createNewFile();
                }
                // The append flag is the inverse of overwrite, so an overwrite run writes a fresh
                // file and otherwise packets follow the existing content.
                fileStream = new FileOutputStream(output, !overwrite);
                this.output = new BufferedOutputStream(fileStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Resetting to 0 lets the first packet of this run pass the pts check in
            // onAudioEncode.
            lastEncodedPtsUs = 0;
            // If opening the file failed, onError is posted and the state stays PREPARE, so start
            // can be called again.
            if (this.output == null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                });
                return;
            }
            // The encoder threads run before the decoder starts, so queued PCM is taken up as soon
            // as it arrives.
            speedEncoder.start();
        }
        if (touch != null) {
            touch.init();
        }
        decoder.start();

        decodedPtsUs = 0L;
        state = State.PLAY;
    }

    /**
     * Only PLAY moves to PAUSE; in any other state this does nothing.
     */
    public final synchronized void pause() {
        if (state == State.PLAY) {
            decoder.pause();
            state = State.PAUSE;
            needsFlush = true;
        }
    }

    /**
     * Runs on the encoder's drain thread; only onAudioEncode does any work.
     */
    private EncodeListener encodeListener = new EncodeListener() {
        @Override
        public final void onEncodeFinished(boolean looped) {
            //编码完成回调
        }

        @Override
        public final void onAudioFormatChange(MediaFormat format) {
            //编码格式改变回调
        }

        @Override
        public final void onAudioEncode(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            //编码过程中回调
            if (info.size == 0 || info.presentationTimeUs < lastEncodedPtsUs) {
                return;
            }
            // The payload must be copied here, because the drainer releases the codec buffer as
            // soon as this callback returns.
            buffer.position(info.offset);
            buffer.limit(info.offset + info.size);
            if (encodeBuffer == null || encodeBuffer.length != info.size) {
                encodeBuffer = new byte[info.size];
            }
            buffer.get(encodeBuffer);
            // The header carries the sample rate, channel count and payload size, making each
            // packet a self-contained ADTS frame in the file.
            MediaCodecUtils.writeAdtsHeader(adtsHeader, sampleRate, channelCount, info.size);
            try {
                output.write(adtsHeader, 0, adtsHeader.length);
                output.write(encodeBuffer, 0, encodeBuffer.length);
            } catch (Exception e) {
                e.printStackTrace();
            }

            lastEncodedPtsUs = info.presentationTimeUs;
        }
    };

    /**
     * Both callbacks arrive on the looper thread of the constructor.
     */
    public interface AudioExtractorListener {

        void onError();
        void onComplete();
    }
}
