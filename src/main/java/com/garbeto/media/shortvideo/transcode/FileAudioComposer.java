/*
 * Mixes a looping background track into a file's main audio and re-encodes the result as AAC.
 * prepare() finds the main audio track and configures its decoder, and start() runs an AudioCutter
 * that decodes that track in a loop for durationMs. The first decoded buffer or format change sets
 * up an AudioDecodeResampler, which cuts the background track with its own AudioCutter into a temp
 * file. The resampler's finish or error callback then builds and starts the AAC encoder. Each
 * later main buffer is channel-converted, mixed with the next bytes of that temp file and queued
 * to the encoder, whose output, progress and end go to composeListener.
 */
package com.garbeto.media.shortvideo.transcode;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.codec.FileUtils;
import com.garbeto.media.codec.Logger;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.shortvideo.audio.AudioSpeedEncoder2;
import com.garbeto.media.shortvideo.audio.DecodeListener;
import com.garbeto.media.shortvideo.audio.EncodeListener;
import com.garbeto.media.shortvideo.effect.EffectInfo;
import com.garbeto.media.shortvideo.transcode.cut.AudioCutter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class FileAudioComposer {

    private Context context;
    private MediaExtractor audioExtractor;
    private MediaCodec decodeCodec;
    private MediaFormat decodeFormat;
    /**
     * Stays null until the resample listener's onFinished or onError builds it. Until then,
     * decoded main audio is dropped, and a decode end without it is reported as interrupted.
     */
    AudioSpeedEncoder2 audioEncoder;
    private MediaCodec encodeCodec;
    MediaFormat encodeFormat;
    /**
     * Moves from INIT to PREPARED or ERROR in prepare(), to RUNNING in start(), and to FINISHED or
     * INTERRUPT when encoding ends. Background setup failures also set ERROR, which keeps the
     * encoder from being built.
     */
    AudioComposer.ComposeState state;
    private EffectInfo bgMusic;
    private AudioCutter cutDecoder;
    /**
     * Length of the main audio to decode, in milliseconds. It becomes the cutter segment end in
     * microseconds and the divisor for the second half of progress.
     */
    long durationMs;

    /**
     * Path of the temp file the resampler writes the background track into; the mixer reads it
     * back through bgMusicStream.
     */
    String tempFilePath;
    /**
     * Opened on the temp file only when that file is non-empty; while it stays null, no background
     * is mixed. It is reopened at end of file so the background repeats.
     */
    FileInputStream bgMusicStream;

    /** mixer 100% main audio */
    float mainVolume = 1.0f;
    /** mixer 100% background music */
    float bgVolume = 1.0f;

    /** main audio sample rate */
    int sampleRate;
    /** main audio channel count */
    int channelCount;

    /** background music resampler is prepared */
    private boolean resamplerReady = false;
    /** background music cut has been started */
    private boolean cutReady = false;
    /** audio encoder is configured */
    private boolean encodeReady = false;
    /**
     * Set once the encoder has started, so a second onFinished or onError call cannot build
     * another one.
     */
    private boolean encodeStarted = false;

    /**
     * Created on the first decode callback and kept even when its decoder fails to configure; its
     * prepared flag then decides whether the cut starts.
     */
    private AudioDecodeResampler resampler;
    /**
     * Receives encoded AAC buffers, progress and the final finish report. Every use checks it for
     * null, so without it those calls are simply skipped.
     */
    public AudioComposer.AudioComposeListener composeListener;

    /**
     * Only stores its arguments. prepare() must run before start(); otherwise start() finds state
     * INIT and does nothing.
     */
    public FileAudioComposer(Context context, MediaExtractor audioExtractor, EffectInfo bgMusic, long durationMs) {
        this.context = context;
        this.audioExtractor = audioExtractor;
        this.bgMusic = bgMusic;
        this.durationMs = durationMs;

        state = AudioComposer.ComposeState.INIT;
    }

    /**
     * Both gains are read on every mixed buffer, so a change takes effect from the next decoded
     * main buffer.
     */
    public final void setVolumes(float mainVolume, float bgVolume) {
        this.mainVolume = mainVolume;
        this.bgVolume = bgVolume;
    }

    /**
     * The state becomes PREPARED only when an audio track is found and its decoder configures.
     * Otherwise it becomes ERROR and start() reports the end as interrupted.
     */
    public final void prepare() {
        int audioTrackIndex = -1;
        try {
            // An exception leaves the index at -1, which is handled the same as finding no audio
            // track.
            audioTrackIndex = MediaCodecUtils.selectAudioTrack(audioExtractor);
        } catch (Exception e) {
            Logger.error("AudioComposerFile", Log.getStackTraceString(e));
        }
        if (audioTrackIndex == -1) {
            state = AudioComposer.ComposeState.ERROR;
            return;
        }
        decodeFormat = audioExtractor.getTrackFormat(audioTrackIndex);
        // These first values come from the container's track format and are replaced when the
        // decoder reports its output format.
        sampleRate = decodeFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = decodeFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

        String mime = decodeFormat.getString(MediaFormat.KEY_MIME);
        try {
            decodeCodec = MediaCodec.createDecoderByType(mime);
            decodeCodec.configure(decodeFormat, null, null, 0);
            state = AudioComposer.ComposeState.PREPARED;
        } catch (Exception e) {
            Logger.error("AudioComposerFile", Log.getStackTraceString(e));
            // A codec that was created but failed to configure is released before the state
            // becomes ERROR.
            if (decodeCodec != null) {
                decodeCodec.release();
            }
            state = AudioComposer.ComposeState.ERROR;
        }
    }

    public final void start() {
        new StringBuilder("Start. mDuration=").append(durationMs)
                .append(", mBgMusic.startTime=").append(bgMusic.startTime)
                .append(", mBgMusic.endTime=").append(bgMusic.endTime);
        // From PREPARED the main track is decoded, and from ERROR the end is reported as
        // interrupted at once. In INIT or any other state nothing happens.
        if (state == AudioComposer.ComposeState.PREPARED) {
            /* 01. main audio decode to pcm */
            cutDecoder = new AudioCutter(decodeCodec, audioExtractor);
            cutDecoder.setDecodeListener(decodeListener);
            // Segment bounds are in microseconds: a durationMs of 15000 becomes 0 to 15,000,000.
            cutDecoder.addSegment(0, durationMs * 1000L);
            /* need repeat to fill to audio */
            cutDecoder.setLoop(true);
            cutDecoder.start();
            // Only a RUNNING compose is torn down by stop().
            state = AudioComposer.ComposeState.RUNNING;
        } else if (state == AudioComposer.ComposeState.ERROR && composeListener != null) {
            composeListener.onFinished(true);
        }
    }

    /**
     * Background resampling is the first half of the work. Its progress is halved, while the
     * encoder listener maps encoded time onto 0.5 and above.
     */
    private AudioDecodeResampler.OnAudioResampleListener resampleListener = new AudioDecodeResampler.OnAudioResampleListener() {
        @Override
        public void onProgress(float progress) {
            if (composeListener != null) {
                // A resample progress of 0.6 is reported as 0.3.
                composeListener.onProgress(progress / 2);
            }
        }

        @Override
        public void onFinished() {
            /* configure the AAC encoder */
            if (!encodeReady && state != AudioComposer.ComposeState.ERROR) {
                // The encoder uses the main audio's sample rate and channel count as they stand at
                // this moment; onAudioDecode converts main buffers to this channel count.
                encodeFormat = MediaCodecUtils.createAacFormat(MediaCodecUtils.buildAudioConfig(sampleRate, channelCount));
                String mime = encodeFormat.getString(MediaFormat.KEY_MIME);
                try {
                    encodeCodec = MediaCodec.createEncoderByType(mime);
                    encodeCodec.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    encodeReady = true;
                } catch (Exception e) {
                    Logger.error("AudioComposerFile", Log.getStackTraceString(e));
                    if (encodeCodec != null) {
                        encodeCodec.release();
                    }
                    state = AudioComposer.ComposeState.ERROR;
                }
            }

            // Runs only after a successful configure, and only once. If configuration failed,
            // state is ERROR and audioEncoder stays null.
            if (!encodeStarted && encodeReady) {
                audioEncoder = new AudioSpeedEncoder2(encodeCodec, encodeFormat);
                audioEncoder.setEncodeListener(encodeListener);

                try {
                    File file = new File(tempFilePath);
                    // An empty or missing temp file leaves bgMusicStream null, so the main audio
                    // is encoded with no background.
                    if (file.length() > 0) {
                        bgMusicStream = new FileInputStream(file);
                    }
                } catch (FileNotFoundException e) {
                    Logger.error("AudioComposerFile", Log.getStackTraceString(e));
                    if (bgMusicStream != null) {
                        try {
                            bgMusicStream.close();
                        } catch (IOException e1) {
                        }
                    }
                }
                audioEncoder.start();
                encodeStarted = true;
            }
        }

        @Override
        public void onError() {
            Logger.error("AudioComposerFile", "resample error.");
            // A failed resample still builds and starts the encoder just as onFinished does, so
            // the main audio is still encoded. A non-empty partial temp file is still mixed.
            if (!encodeReady && state != AudioComposer.ComposeState.ERROR) {
                encodeFormat = MediaCodecUtils.createAacFormat(MediaCodecUtils.buildAudioConfig(sampleRate, channelCount));
                String mime = encodeFormat.getString(MediaFormat.KEY_MIME);
                try {
                    encodeCodec = MediaCodec.createEncoderByType(mime);
                    encodeCodec.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    encodeReady = true;
                } catch (Exception e) {
                    Logger.error("AudioComposerFile", Log.getStackTraceString(e));
                    if (encodeCodec != null) {
                        encodeCodec.release();
                    }
                    state = AudioComposer.ComposeState.ERROR;
                }
            }

            if (!encodeStarted && encodeReady) {
                audioEncoder = new AudioSpeedEncoder2(encodeCodec, encodeFormat);
                audioEncoder.setEncodeListener(encodeListener);

                try {
                    File file = new File(tempFilePath);
                    if (file.length() > 0) {
                        bgMusicStream = new FileInputStream(file);
                    }
                } catch (FileNotFoundException e) {
                    Logger.error("AudioComposerFile", Log.getStackTraceString(e));
                    if (bgMusicStream != null) {
                        try {
                            bgMusicStream.close();
                        } catch (IOException e1) {

                        }
                    }
                }

                audioEncoder.start();
                encodeStarted = true;
            }
        }
    };

    /**
     * Receives the main audio's decoded PCM from cutDecoder. The first call of this or of
     * onAudioFormatChanged sets up and starts the background cut. Once the encoder exists, each
     * call mixes one buffer and queues it.
     */
    private DecodeListener decodeListener = new DecodeListener() {
        // Timestamp of the last queued buffer, reused for the end-of-stream buffer in
        // onDecodeFinished.
        private long lastPresentationTimeUs;
        @Override
        public void onAudioDecode(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {

            /* prepare the background music resampler */
            if (!resamplerReady) {
                // Without background music the compose fails. The encoder is then never built,
                // decoded buffers are dropped, and the decode end is reported as interrupted.
                if (bgMusic == null) {
                    state = AudioComposer.ComposeState.ERROR;
                } else if (state != AudioComposer.ComposeState.ERROR) {
                    // A null temp file also sets ERROR. Because this block needs a state other
                    // than ERROR, a failed setup is not retried on later buffers.
                    File tempFile = FileUtils.createAacFile(context);
                    if (tempFile != null) {
                        tempFilePath = tempFile.getAbsolutePath();
                        // The main audio's channel count and sample rate are passed as the
                        // resampler's target, along with the background start and end times.
                        resampler = new AudioDecodeResampler(bgMusic.name, tempFilePath,
                                channelCount, sampleRate, bgMusic.startTime, bgMusic.endTime);
                        resampler.resampleListener = resampleListener;
                        resampler.prepared = false;
                        int bgTrackIndex;
                        try {
                            resampler.extractor = MediaCodecUtils.createExtractor(resampler.sourcePath);
                            bgTrackIndex = MediaCodecUtils.selectAudioTrack(resampler.extractor);
                        } catch (Exception e) {
                            Logger.error("AudioDecodeResampler", Log.getStackTraceString(e));
                            bgTrackIndex = -1;
                        }
                        if (bgTrackIndex != -1) {
                            resampler.audioFormat = resampler.extractor.getTrackFormat(bgTrackIndex);
                            resampler.sampleRate = resampler.audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            resampler.channelCount = resampler.audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                            // Resampling is needed only when the rates differ: a 44100 Hz
                            // background under 48000 Hz main audio sets it, while 44100 under
                            // 44100 does not.
                            resampler.needResample = resampler.sampleRate != resampler.targetSampleRate;
                            MetaDataBuilder.getInstance().putMetaData(
                                    MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"),
                                    "compose-mf", resampler.audioFormat.toString());
                            String mime = resampler.audioFormat.getString(MediaFormat.KEY_MIME);
                            try {
                                resampler.decoder = MediaCodec.createDecoderByType(mime);
                                resampler.decoder.configure(resampler.audioFormat, null, null, 0);
                                resampler.prepared = true;
                            } catch (Exception e) {
                                Logger.error("AudioDecodeResampler", Log.getStackTraceString(e));
                                if (resampler.decoder != null) {
                                    resampler.decoder.release();
                                }
                                Logger.error("AudioDecodeResampler",
                                        "prepareAudioDecoder fail, can not init audio decode MediaCodec");
                            }
                        }
                        // A failure in the extractor, track or decoder leaves prepared false and
                        // sets ERROR; resamplerReady is set only on success.
                        if (!resampler.prepared) {
                            state = AudioComposer.ComposeState.ERROR;
                        } else {
                            resamplerReady = true;
                        }
                    } else {
                        state = AudioComposer.ComposeState.ERROR;
                    }
                }
            }

            /* start cutting the background music */
            if (!cutReady && resampler != null) {
                // The labelled block lets a file error skip starting the cutter while still
                // setting cutReady below.
                startCut:
                if (resampler.prepared) {
                    resampler.trimmer = new AudioCutter(resampler.decoder, resampler.extractor);
                    resampler.trimmer.setDecodeListener(resampler.decodeListener);
                    // Background times are in milliseconds and are converted to microseconds.
                    // Looping is off, so the cut runs once from startTime to endTime.
                    resampler.trimmer.addSegment(resampler.startTimeMs * 1000L, resampler.endTimeMs * 1000L);
                    resampler.trimmer.setLoop(false);
                    File outputFile = new File(resampler.tempPath);
                    try {
                        // Deleting and then recreating empties any earlier content, so the temp
                        // file holds only this cut.
                        outputFile.delete();
                        outputFile.createNewFile();
                    } catch (IOException e) {
                        Logger.error("AudioDecodeResampler", "create file [" + resampler.tempPath + "] error:" + Log.getStackTraceString(e));
                        break startCut;
                    }
                    try {
                        resampler.pcmOutput = new FileOutputStream(outputFile);
                    } catch (FileNotFoundException e) {
                        Logger.error("AudioDecodeResampler", "open file [" + resampler.tempPath + "] error:" + Log.getStackTraceString(e));
                        break startCut;
                    }
                    resampler.trimmer.start();
                    resampler.finished = false;
                }
                // Set even when the cut could not start, so the cut is attempted only once.
                cutReady = true;
            }

            /* wait for the background music cut to finish */
            if (resampler != null) {
                // Joining the cutter's input and output threads blocks this callback until both
                // have ended. After that, later joins return at once.
                if (!resampler.finished && resampler.trimmer != null) {
                    AudioCutter cutter = resampler.trimmer;
                    if (cutter.inputThread != null) {
                        try {
                            cutter.inputThread.join();
                        } catch (InterruptedException e) {
                            Logger.error("AudioCutDecoder", "waitUnitFinish error:" + Log.getStackTraceString(e));
                        }
                    }
                    if (cutter.outputThread != null) {
                        try {
                            cutter.outputThread.join();
                        } catch (InterruptedException e) {
                            Logger.error("AudioCutDecoder", "waitUnitFinish error:" + Log.getStackTraceString(e));
                        }
                    }
                }
            }

            // Until the resample listener has built the encoder, decoded main buffers are
            // discarded.
            if (audioEncoder == null) {
                return;
            }

            // Only the valid region, from offset to offset + size, is copied out of the decoder's
            // buffer.
            byteBuffer.position(bufferInfo.offset);
            byteBuffer.limit(bufferInfo.offset + bufferInfo.size);
            byte[] mainBytes = new byte[bufferInfo.size];
            byteBuffer.get(mainBytes);

            // The local variable shadows the field. The field holds the decoder's channel count
            // and the local holds the encoder's, and the bytes are converted from the first to the
            // second.
            int channelCount = encodeFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            mainBytes = PcmUtils.convertChannels(mainBytes, FileAudioComposer.this.channelCount, channelCount);

            // The background buffer has the same length as the converted main buffer, so both
            // cover the same byte span.
            byte[] bgMusicBytes = new byte[mainBytes.length];
            int readTotal = 0;
            try {
                if (bgMusicStream != null) {
                    int readSize;
                    do {
                        // Reads until the buffer is full and reopens the temp file at end of file,
                        // so the background loops. With 3000 bytes left and a 4096-byte buffer,
                        // 3000 bytes come from the end and 1096 from the file's start.
                        readSize = bgMusicStream.read(bgMusicBytes, readTotal, bgMusicBytes.length - readTotal);
                        if (readSize == -1) {
                            bgMusicStream.close();

                            File file = new File(tempFilePath);
                            if (file.length() > 0) {
                                bgMusicStream = new FileInputStream(file);
                            }
                        } else {
                            readTotal += readSize;
                        }
                    } while ((readTotal < bgMusicBytes.length));
                }
            } catch (IOException e) {
                Logger.error("AudioComposerFile", Log.getStackTraceString(e));
            }

            // With no bytes read, as when bgMusicStream is null, the main bytes are encoded
            // unmixed.
            if (readTotal > 0) {
                mainBytes = PcmUtils.mixBuffers(mainBytes, bgMusicBytes, mainBytes.length, readTotal, mainVolume, bgVolume);
            }
            // The mixed bytes are copied into a fresh buffer, and flip() leaves position 0 and
            // limit at their length for the encoder to read.
            ByteBuffer composed = ByteBuffer.allocate(mainBytes.length);
            composed.position(0);
            composed.limit(mainBytes.length);
            composed.put(mainBytes);
            composed.flip();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The new info keeps the decoder's timestamp and flags but uses offset 0 and the mixed
            // length.
            info.set(0, mainBytes.length, bufferInfo.presentationTimeUs, bufferInfo.flags);

            lastPresentationTimeUs = bufferInfo.presentationTimeUs;
            audioEncoder.enqueue(composed, info);
        }

        @Override
        public void onDecodeFinished(boolean interrupted) {

            // Without an encoder nothing was encoded, and the end is reported as interrupted.
            if (audioEncoder == null) {
                if (composeListener != null) {
                    composeListener.onFinished(true);
                }
                return;
            }

            // The interrupted flag is not checked. The encoder gets a one-byte zero buffer flagged
            // END_OF_STREAM at the last queued timestamp, and its finish callback then reports the
            // end.
            ByteBuffer composed = ByteBuffer.allocate(1);
            composed.position(0);
            composed.put((byte) 0);
            composed.flip();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, 1, lastPresentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            audioEncoder.enqueue(composed, info);
        }

        @Override
        public void onAudioFormatChanged(MediaFormat mediaFormat) {
            // The decoder's actual output rate and channel count replace the container values, so
            // a resampler or encoder built after this point uses them.
            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            new StringBuilder("audio format changed:mAudioSampleRate=").append(sampleRate)
                    .append(", mAudioChannelCount=").append(channelCount);
            MetaDataBuilder.getInstance().putMetaData(
                    MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"),
                    "compose-af-chg", mediaFormat.toString());

            /* 01. prepare the background music resampler */
            if (!resamplerReady) {
                // Same background setup, cut start and wait as in onAudioDecode. Whichever
                // callback runs first does the work, and the flags make the other skip it.
                if (bgMusic == null) {
                    state = AudioComposer.ComposeState.ERROR;
                } else if (state != AudioComposer.ComposeState.ERROR) {
                    File tempFile = FileUtils.createAacFile(context);
                    if (tempFile != null) {
                        tempFilePath = tempFile.getAbsolutePath();
                        resampler = new AudioDecodeResampler(bgMusic.name, tempFilePath,
                                channelCount, sampleRate, bgMusic.startTime, bgMusic.endTime);
                        resampler.resampleListener = resampleListener;
                        resampler.prepared = false;
                        int bgTrackIndex;
                        try {
                            resampler.extractor = MediaCodecUtils.createExtractor(resampler.sourcePath);
                            bgTrackIndex = MediaCodecUtils.selectAudioTrack(resampler.extractor);
                        } catch (Exception e) {
                            Logger.error("AudioDecodeResampler", Log.getStackTraceString(e));
                            bgTrackIndex = -1;
                        }
                        if (bgTrackIndex != -1) {
                            resampler.audioFormat = resampler.extractor.getTrackFormat(bgTrackIndex);
                            resampler.sampleRate = resampler.audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            resampler.channelCount = resampler.audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                            resampler.needResample = resampler.sampleRate != resampler.targetSampleRate;
                            MetaDataBuilder.getInstance().putMetaData(
                                    MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"),
                                    "compose-mf", resampler.audioFormat.toString());
                            String mime = resampler.audioFormat.getString(MediaFormat.KEY_MIME);
                            try {
                                resampler.decoder = MediaCodec.createDecoderByType(mime);
                                resampler.decoder.configure(resampler.audioFormat, null, null, 0);
                                resampler.prepared = true;
                            } catch (Exception e) {
                                Logger.error("AudioDecodeResampler", Log.getStackTraceString(e));
                                if (resampler.decoder != null) {
                                    resampler.decoder.release();
                                }
                                Logger.error("AudioDecodeResampler",
                                        "prepareAudioDecoder fail, can not init audio decode MediaCodec");
                            }
                        }
                        if (!resampler.prepared) {
                            state = AudioComposer.ComposeState.ERROR;
                        } else {
                            resamplerReady = true;
                        }
                    } else {
                        state = AudioComposer.ComposeState.ERROR;
                    }
                }
            }

            /* 02. start cutting the background music */
            if (!cutReady && resampler != null) {
                startCut:
                if (resampler.prepared) {
                    resampler.trimmer = new AudioCutter(resampler.decoder, resampler.extractor);
                    resampler.trimmer.setDecodeListener(resampler.decodeListener);
                    resampler.trimmer.addSegment(resampler.startTimeMs * 1000L, resampler.endTimeMs * 1000L);
                    resampler.trimmer.setLoop(false);
                    File outputFile = new File(resampler.tempPath);
                    try {
                        outputFile.delete();
                        outputFile.createNewFile();
                    } catch (IOException e) {
                        Logger.error("AudioDecodeResampler", "create file [" + resampler.tempPath + "] error:" + Log.getStackTraceString(e));
                        break startCut;
                    }
                    try {
                        resampler.pcmOutput = new FileOutputStream(outputFile);
                    } catch (FileNotFoundException e) {
                        Logger.error("AudioDecodeResampler", "open file [" + resampler.tempPath + "] error:" + Log.getStackTraceString(e));
                        break startCut;
                    }
                    resampler.trimmer.start();
                    resampler.finished = false;
                }
                cutReady = true;
            }

            /* 03. wait for the background music cut to finish */
            if (resampler != null) {
                if (!resampler.finished && resampler.trimmer != null) {
                    AudioCutter cutter = resampler.trimmer;
                    if (cutter.inputThread != null) {
                        try {
                            cutter.inputThread.join();
                        } catch (InterruptedException e) {
                            Logger.error("AudioCutDecoder", "waitUnitFinish error:" + Log.getStackTraceString(e));
                        }
                    }
                    if (cutter.outputThread != null) {
                        try {
                            cutter.outputThread.join();
                        } catch (InterruptedException e) {
                            Logger.error("AudioCutDecoder", "waitUnitFinish error:" + Log.getStackTraceString(e));
                        }
                    }
                }
            }
        }
    };

    /**
     * The background PCM output is closed and its cutter stopped first, then the main cutter is
     * stopped, and finally audioEncoder.finish(true) is called.
     */
    public final void stop() {
        if (state == AudioComposer.ComposeState.RUNNING) {
            if (resampler != null) {
                if (resampler.pcmOutput != null) {
                    try {
                        resampler.pcmOutput.close();
                    } catch (IOException e) {
                    }
                }
                if (resampler.trimmer != null) {
                    resampler.trimmer.stop();
                }
            }
            if (cutDecoder != null) {
                cutDecoder.stop();
            }
            if (audioEncoder != null) {
                audioEncoder.finish(true);
            }
        }
    }

    /**
     * Forwards encoded AAC to composeListener with timestamps forced to increase, and turns the
     * end of encoding into FINISHED or INTERRUPT.
     */
    private EncodeListener encodeListener = new EncodeListener() {
        private long lastPresentationTimeUs;
        @Override
        public void onAudioEncode(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            if (composeListener != null) {

                /* keep presentation times increasing */
                if (bufferInfo.presentationTimeUs < lastPresentationTimeUs) {
                    // A timestamp behind the last one is moved 10 µs past it: after 46000, an
                    // incoming 45000 becomes 46010.
                    bufferInfo.presentationTimeUs = lastPresentationTimeUs + 10;
                }
                lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                composeListener.onAudioCompose(byteBuffer, bufferInfo);
                // Encoded time fills the second half of progress. With durationMs 10000, a
                // timestamp of 5,000,000 µs gives 5,000,000 / 20,000,000 + 0.5 = 0.75.
                float progress = (float) bufferInfo.presentationTimeUs / (2 * 1000 * durationMs) + 0.5f;
                composeListener.onProgress(progress);
            }
        }

        @Override
        public void onEncodeFinished(boolean interrupted) {
            if (interrupted) {
                state = AudioComposer.ComposeState.INTERRUPT;
            } else {
                state = AudioComposer.ComposeState.FINISHED;
            }
            if (composeListener != null) {
                composeListener.onFinished(interrupted);
            }
        }

        @Override
        public void onAudioFormatChange(MediaFormat mediaFormat) {
            new StringBuilder("compose encode onAudioFormatChange format:").append(mediaFormat);
            if (composeListener != null) {
                composeListener.onAudioFormatChange(mediaFormat);
            }
        }
    };

}
