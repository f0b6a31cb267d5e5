package com.garbeto.media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.garbeto.media.config.AudioConfig;
import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.shortvideo.sample.EncodedSample;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaCodec, MediaExtractor and format helpers shared by the recorder, transcoders and players.
 */
public final class MediaCodecUtils {

    /**
     * Largest PCM input given to an AAC encoder at once.
     */
    private static final int AAC_MAX_INPUT_SIZE = 16 * 1024;

    private static final int[] ADTS_SAMPLE_RATES = {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private MediaCodecUtils() {
    }

    /**
     * Rounds up to a multiple of 16, the block size encoders expect: 720 stays, 1080 gives 1088.
     */
    public static int alignTo16(int value) {
        return (value + 15) & ~15;
    }

    /**
     * Below API 18; MagicPlayerView then plays into a SurfaceView instead of a TextureView.
     */
    public static boolean isOldSdk() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static AudioConfig buildAudioConfig(int sampleRate, int channelCount) {
        AudioConfig config = AudioConfig.defaultConfig();
        config.sampleRate = sampleRate;
        config.channelCount = channelCount;
        return config;
    }

    /**
     * AAC encoder format; it carries KEY_MAX_INPUT_SIZE, by which the encoders split their input.
     */
    public static MediaFormat createAacFormat(AudioConfig config) {
        MediaFormat format = MediaFormat.createAudioFormat(config.mime, config.sampleRate, config.channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, config.aacProfile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, AAC_MAX_INPUT_SIZE);
        return format;
    }

    /**
     * Encoder format for surface input, with the size aligned to 16 and the bit rate converted from
     * kbps. Callers that feed byte buffers replace KEY_COLOR_FORMAT.
     */
    public static MediaFormat createAvcFormat(VideoConfig config) {
        MediaFormat format = MediaFormat.createVideoFormat(config.mime, alignTo16(config.width), alignTo16(config.height));
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, config.fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.iFrameInterval);
        return format;
    }

    /**
     * Copies the info.size bytes at info.offset into a new buffer, so the sample outlives the codec
     * or extractor buffer it came from. The copy's info has offset 0.
     */
    public static EncodedSample copyFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        ByteBuffer source = buffer.duplicate();
        source.position(info.offset);
        source.limit(info.offset + info.size);
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        copy.put(source);
        copy.flip();
        EncodedSample sample = new EncodedSample();
        sample.buffer = copy;
        sample.info = new MediaCodec.BufferInfo();
        sample.info.set(0, info.size, info.presentationTimeUs, info.flags);
        return sample;
    }

    public static MediaExtractor createExtractor(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            extractor.release();
            throw e;
        }
        return extractor;
    }

    /**
     * Selects the first audio track and returns its index, or -1 when there is none.
     */
    public static int selectAudioTrack(MediaExtractor extractor) {
        return selectTrack(extractor, "audio/");
    }

    /**
     * Selects the first video track and returns its index, or -1 when there is none.
     */
    public static int selectVideoTrack(MediaExtractor extractor) {
        return selectTrack(extractor, "video/");
    }

    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        int count = extractor.getTrackCount();
        for (int i = 0; i < count; i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * The first encoder for mime, or null.
     */
    public static MediaCodecInfo findEncoder(String mime) {
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Writes the 7-byte ADTS header (MPEG-4, AAC LC, no CRC) for an AAC frame of payloadLength
     * bytes.
     */
    public static void writeAdtsHeader(byte[] header, int sampleRate, int channelCount, int payloadLength) {
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        int frequencyIndex = 4;
        for (int i = 0; i < ADTS_SAMPLE_RATES.length; i++) {
            if (ADTS_SAMPLE_RATES[i] == sampleRate) {
                frequencyIndex = i;
                break;
            }
        }
        int frameLength = payloadLength + 7;
        header[0] = (byte) 0xFF;
        header[1] = (byte) 0xF1;
        header[2] = (byte) (((profile - 1) << 6) + (frequencyIndex << 2) + (channelCount >> 2));
        header[3] = (byte) (((channelCount & 3) << 6) + (frameLength >> 11));
        header[4] = (byte) ((frameLength & 0x7FF) >> 3);
        header[5] = (byte) (((frameLength & 7) << 5) + 0x1F);
        header[6] = (byte) 0xFC;
    }
}
