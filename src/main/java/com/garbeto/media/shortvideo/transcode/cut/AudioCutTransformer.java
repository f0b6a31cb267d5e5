/*
 * Produces the audio for a cut made of one or more time segments, in one of two ways chosen in
 * start. With gainEnabled, copyOnly or adts set, an AudioCutter decodes the segments.
 * decodeListener then builds an AAC encoder from the decoded format, optionally scales the PCM by
 * gain and feeds it to an AudioSpeedEncoder2, and encodeListener forwards the encoded output.
 * Otherwise CopyThread hands the compressed samples straight from the extractor to the listener
 * with shifted timestamps. setSegments or cutFromStart must come before setListener, start and
 * cancel, because those use the CopyThread it creates.
 */
package com.garbeto.media.shortvideo.transcode.cut;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.codec.Logger;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.shortvideo.audio.AudioSpeedEncoder2;
import com.garbeto.media.shortvideo.audio.DecodeListener;
import com.garbeto.media.shortvideo.audio.EncodeListener;
import com.garbeto.media.shortvideo.transcode.PcmUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class AudioCutTransformer {
    private MediaExtractor extractor;
    private MediaFormat trackFormat;
    private ArrayList<TimeRange> segments;
    /**
     * Channel count and sample rate are read from the track in start and replaced by the decoder's
     * output format; both size the AAC encoder.
     */
    int channelCount;
    int sampleRate;

    private CopyThread copyThread;

    private AudioCutter cutDecoder;
    private MediaCodec decoder;
    private MediaCodec encoderCodec;
    private MediaFormat outputFormat;
    AudioSpeedEncoder2 audioEncoder;
    AudioTransformerListener listener;

    /**
     * Set when track selection or decoder setup fails, which makes start skip decoding; encoder
     * setup failures in the listener set it too.
     */
    private boolean failed = false;
    boolean gainEnabled = false;
    public boolean copyOnly = false;
    /**
     * The source is ADTS AAC without codec-specific data, which the muxer cannot take as it is,
     * so it is decoded and re-encoded like copyOnly audio.
     */
    public boolean adts = false;
    /**
     * These flags make sure the encoder is created and started only once, whichever of
     * onAudioFormatChanged and onAudioDecode runs first.
     */
    private boolean encoderConfigured = false;
    private boolean encoderStarted = false;
    float gain = 1f;
    private DecodeListener decodeListener = new DecodeListener() {
        // Timestamp of the last decoded buffer, reused as the time of the end-of-stream buffer in
        // onDecodeFinished.
        private long lastPresentationTimeUs;
        @Override
        public final void onAudioDecode(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            // This is the same setup as in onAudioFormatChanged, covering data that arrives before
            // a format change is reported; the AAC format is built from the current channelCount
            // and sampleRate.
            if (!encoderConfigured) {
                outputFormat = MediaCodecUtils.createAacFormat(MediaCodecUtils.buildAudioConfig(sampleRate, channelCount));
                String mime = outputFormat.getString(MediaFormat.KEY_MIME);
                try {
                    encoderCodec = MediaCodec.createEncoderByType(mime);
                    encoderCodec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    encoderConfigured = true;
                } catch (Exception e) {
                    Logger.error("AudioTransformer", Log.getStackTraceString(e));
                    if (encoderCodec != null) encoderCodec.release();
                    failed = true;
                }
            }
            if (!encoderStarted && encoderConfigured) {
                audioEncoder = new AudioSpeedEncoder2(encoderCodec, outputFormat);
                audioEncoder.setEncodeListener(encodeListener);
                audioEncoder.start();
                encoderStarted = true;
            }
            if (audioEncoder == null) {
                return;
            }
            ((Buffer) byteBuffer).position(bufferInfo.offset);
            ((Buffer) byteBuffer).limit(bufferInfo.offset + bufferInfo.size);
            // Copies out exactly the size bytes starting at offset, which is the region the
            // position and limit above select.
            byte[] bytes = new byte[bufferInfo.size];
            byteBuffer.get(bytes);

            if (gainEnabled) {
                // Scale every 16-bit sample by the gain.
                int length = bytes.length;
                float volume = gain;
                byte[] scaled = new byte[length];
                int sampleCount = length / 2;
                for (int i = 0; i < sampleCount; i++) {
                    // Scaling reuses mixSamples with a silent second sample at volume 0, so each
                    // sample becomes sample * gain, clamped: 20000 at gain 2 gives 40000, stored
                    // as 32767.
                    byte[] sample = PcmUtils.shortToBytes(PcmUtils.mixSamples(bytes[i * 2], bytes[(i * 2) + 1], (byte) 0, (byte) 0, volume, 0.0f, PcmUtils.isBigEndian()), PcmUtils.isBigEndian());
                    scaled[i * 2] = sample[0];
                    scaled[(i * 2) + 1] = sample[1];
                }
                bytes = scaled;
            }
            // The data goes into a new heap buffer. The flip below leaves position 0 and limit at
            // its length, matching the offset 0 and size given in newFrameInfo.
            ByteBuffer allocate = ByteBuffer.allocate(bytes.length);
            ((Buffer) allocate).position(0);
            ((Buffer) allocate).limit(bytes.length);
            allocate.put(bytes);
            ((Buffer) allocate).flip();
            MediaCodec.BufferInfo newFrameInfo = new MediaCodec.BufferInfo();
            newFrameInfo.set(0, bytes.length, bufferInfo.presentationTimeUs, bufferInfo.flags);

            lastPresentationTimeUs = bufferInfo.presentationTimeUs;
            audioEncoder.enqueue(allocate, newFrameInfo);

        }

        @Override
        public final void onAudioFormatChanged(MediaFormat mediaFormat) {
            new StringBuilder("on decode format change=").append(mediaFormat);
            // Records the decoded format in the transcode metadata under the audio-for-chg key.
            MetaDataBuilder.getInstance().putMetaData(MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"), "audio-for-chg", mediaFormat.toString());
            // The decoder's output format replaces the values read from the track in start, so the
            // encoder is built for the PCM actually produced.
            channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            if (!encoderConfigured) {
                outputFormat = MediaCodecUtils.createAacFormat(MediaCodecUtils.buildAudioConfig(sampleRate, channelCount));
                String mime = outputFormat.getString(MediaFormat.KEY_MIME);
                try {
                    encoderCodec = MediaCodec.createEncoderByType(mime);
                    encoderCodec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    encoderConfigured = true;
                } catch (Exception e) {
                    Logger.error("AudioTransformer", Log.getStackTraceString(e));
                    if (encoderCodec != null) encoderCodec.release();
                    failed = true;
                }
            }
            if (!encoderStarted && encoderConfigured) {
                audioEncoder = new AudioSpeedEncoder2(encoderCodec, outputFormat);
                audioEncoder.setEncodeListener(encodeListener);
                audioEncoder.start();
                encoderStarted = true;
            }
        }

        @Override
        public final void onDecodeFinished(boolean success) {
            // The encoder ends on an empty end-of-stream buffer at the last time. Without an
            // encoder the end is reported as interrupted.
            if (audioEncoder == null) {
                if (listener != null) {
                    listener.onAudioFinished(true);
                }
                return;
            }
            MediaCodec.BufferInfo endInfo = new MediaCodec.BufferInfo();
            endInfo.set(0, 0, lastPresentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            audioEncoder.enqueue(ByteBuffer.allocate(0), endInfo);
        }
    };
    private EncodeListener encodeListener = new EncodeListener() {
        @Override
        public final void onAudioEncode(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            // Encoded AAC frames go to the listener as they are; with no listener they are
            // dropped.
            if (listener != null) {
                listener.onAudioData(byteBuffer, bufferInfo);
            }
        }

        @Override
        public final void onEncodeFinished(boolean success) {
            if (listener != null) {
                listener.onAudioFinished(success);
            }
        }

        @Override
        public final void onAudioFormatChange(MediaFormat mediaFormat) {
            new StringBuilder("on encode format change=").append(mediaFormat);
            // The listener receives the encoder's output format, not the decoder's, so it matches
            // the data sent from onAudioEncode.
            if (listener != null) {
                listener.onAudioFormatChange(mediaFormat);
            }
        }

    };

    public AudioCutTransformer(MediaExtractor extractor, MediaFormat trackFormat) {
        this.extractor = extractor;
        this.trackFormat = trackFormat;
    }

    /**
     * Keeps only the first durationUs of the track as a single range from 0, so the copy path
     * needs no timestamp shift.
     */
    public final void cutFromStart(long durationUs) {
        ArrayList<TimeRange> arrayList = new ArrayList<>();
        arrayList.add(new TimeRange(0L, durationUs));
        setSegments(arrayList);
    }

    public final void setSegments(ArrayList<TimeRange> list) {
        this.segments = list;
        // A new CopyThread is made on each call, so setListener must run after the last call to
        // reach it.
        copyThread = new CopyThread(extractor, trackFormat, list);
    }

    public final void setListener(AudioTransformerListener audioTransformerListener) {
        listener = audioTransformerListener;
        // Also hands the listener to the copy thread, which keeps its own reference; this fails
        // with a NullPointerException if no segments were set yet.
        copyThread.listener = audioTransformerListener;
    }

    public final void start() {
        // Decode and re-encode when needed, otherwise copy the compressed samples directly.
        if (gainEnabled || copyOnly || adts) {
            int trackIndex = -1;
            try {
                // A thrown exception is only logged and leaves trackIndex at -1, which the next
                // check turns into a failure.
                trackIndex = MediaCodecUtils.selectAudioTrack(extractor);
            } catch (Exception e) {
                Logger.error("AudioTransformer", Log.getStackTraceString(e));
            }
            if (trackIndex == -1) {
                failed = true;
            } else {
                // The selected track's format replaces the one passed to the constructor. It
                // configures a decoder with no output surface, so decoded PCM comes back in
                // buffers.
                trackFormat = extractor.getTrackFormat(trackIndex);
                channelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                try {
                    decoder = MediaCodec.createDecoderByType(mime);
                    decoder.configure(trackFormat, null, null, 0);
                } catch (Exception e) {
                    Logger.error("AudioTransformer", Log.getStackTraceString(e));
                    if (decoder != null) decoder.release();
                    failed = true;
                }
            }
            // On any failure, start() returns without decoding and reports the end as
            // interrupted.
            if (!failed) {
                cutDecoder = new AudioCutter(decoder, extractor);
                cutDecoder.setDecodeListener(decodeListener);
                cutDecoder.setSegments(segments);
                cutDecoder.setLoop(false);
                cutDecoder.start();
                return;
            }
            if (listener != null) {
                listener.onAudioFinished(true);
            }
            return;
        }
        copyThread.start();
    }

    public final void cancel() {
        // The copy thread stops after the current sample and reports onAudioFinished(true).
        copyThread.cancelled = true;
        // Decoding stops, and the encoder ends as interrupted, as FileAudioComposer.stop does.
        if (cutDecoder != null) {
            cutDecoder.stop();
        }
        if (audioEncoder != null) {
            audioEncoder.finish(true);
        }
    }

    /**
     * Receives the output of either path: the track format first, then data buffers, then a finish
     * call whose flag is true on cancellation or a failed start.
     */
    public interface AudioTransformerListener {
        void onAudioData(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

        void onAudioFinished(boolean cancelled);

        void onAudioFormatChange(MediaFormat mediaFormat);
    }

    /**
     * Runs the copy path on its own thread, reading samples from the shared extractor into one
     * reused 5120-byte buffer per segment; listener and cancelled are set from outside.
     */
    private static final class CopyThread extends Thread {
        private MediaExtractor extractor;
        private MediaFormat format;
        private ArrayList<TimeRange> segments;
        private MediaCodec.BufferInfo bufferInfo;
        AudioTransformerListener listener;
        boolean cancelled;

        CopyThread(MediaExtractor mediaExtractor, MediaFormat mediaFormat, ArrayList<TimeRange> arrayList) {
            extractor = mediaExtractor;
            format = mediaFormat;
            segments = arrayList;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        // Passes the samples of each segment through, shifting timestamps so the segments follow one another.
        @Override
        public final void run() {
            if (listener != null) {
                // The source track's format is reported before any data, since these samples are
                // passed on undecoded.
                listener.onAudioFormatChange(format);
            }
            long previousEndUs = 0;
            for (int i = 0; i < segments.size(); i++) {
                TimeRange timeRange = segments.get(i);
                long startUs = timeRange.startUs;
                long endUs = timeRange.endUs;
                long offsetUs = 0;
                if (i != 0) {
                    // Shift example: segments 0 to 2 s and 5 to 7 s first give offset 0 and
                    // previousEndUs 2,000,000. The second gets offset 5,000,000 - 2,000,000 =
                    // 3,000,000, so a sample at 5.1 s goes out at 2.1 s and previousEndUs becomes
                    // 4,000,000.
                    offsetUs = startUs - previousEndUs;
                }
                boolean isLast = i == segments.size() - 1;
                // Mode 0 is SEEK_TO_PREVIOUS_SYNC, so reading can begin before startUs; such
                // samples are skipped below.
                extractor.seekTo(startUs, 0);
                ByteBuffer allocate = ByteBuffer.allocate(5120);
                boolean finished;
                while (true) {
                    int readSampleData = extractor.readSampleData(allocate, 0);
                    long sampleTime = extractor.getSampleTime();
                    bufferInfo.size = readSampleData;
                    bufferInfo.offset = 0;
                    bufferInfo.presentationTimeUs = sampleTime;
                    // The same buffer and BufferInfo are reused for the next sample, so the
                    // listener must use or copy them before returning.
                    if (listener != null && sampleTime >= startUs) {
                        bufferInfo.presentationTimeUs -= offsetUs;
                        listener.onAudioData(allocate, bufferInfo);
                    }
                    // The end of the track or a cancel ends the whole run, not just this segment.
                    if (!extractor.advance() || cancelled) {
                        if (listener != null) {
                            listener.onAudioFinished(cancelled);
                        }
                        finished = true;
                        break;
                    }
                    // The end check follows delivery, so the first sample past endUs has already
                    // been passed on when the segment ends.
                    if (sampleTime <= endUs) {
                        continue;
                    }
                    if (isLast) {
                        if (listener != null) {
                            listener.onAudioFinished(cancelled);
                        }
                        finished = true;
                    } else {
                        // For a segment that is not the last, the loop breaks out and continues
                        // with the next one.
                        finished = false;
                    }
                    break;
                }
                if (finished) {
                    return;
                }
                // The segment's end in output time, which the next offset is measured against.
                previousEndUs = endUs - offsetUs;
            }
        }
    }

}
