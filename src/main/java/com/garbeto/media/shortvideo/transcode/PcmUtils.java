/*
 * Converts and mixes 16-bit PCM held in byte arrays, two bytes per sample. shortToBytes and
 * bytesToShort split and join samples in a chosen byte order. mixBuffers and convertChannels pass
 * the native order from isBigEndian to both, so samples are written back in the order they were
 * read. mixSamples scales, adds and clamps two samples, and mixBuffers applies it along two
 * buffers.
 */
package com.garbeto.media.shortvideo.transcode;

import java.nio.ByteOrder;

public final class PcmUtils {
    public static byte[] shortToBytes(short sample, boolean bigEndian) {
        byte[] bytes = new byte[2];
        if (!bigEndian) {
            bytes[0] = (byte) (sample & 255);
            bytes[1] = (byte) ((sample >> 8) & 255);
        } else {
            bytes[1] = (byte) (sample & 255);
            bytes[0] = (byte) ((sample >> 8) & 255);
        }
        return bytes;
    }

    /**
     * When bigEndian is set, the first byte is the high byte. Masking with 255 stops a negative
     * byte from sign-extending, so bytes 0x12, 0xFF read big-endian give 0x12FF.
     */
    private static short bytesToShort(byte first, byte second, boolean bigEndian) {
        if (bigEndian) {
            return (short) (((short) (((short) (((short) 0) | (first & 255))) << 8)) | (second & 255));
        }
        return (short) (((short) (((short) (((short) 0) | (second & 255))) << 8)) | (first & 255));
    }

    public static boolean isBigEndian() {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }

    public static short mixSamples(byte first0, byte first1, byte second0, byte second1, float firstVolume, float secondVolume, boolean bigEndian) {
        int mixed = (int) ((((float) bytesToShort(first0, first1, bigEndian)) * firstVolume) + (((float) bytesToShort(second0, second1, bigEndian)) * secondVolume));
        // Sums outside the short range clamp instead of wrapping: 20000 at volume 1 plus 20000 at
        // volume 1 gives 40000, which is returned as 32767.
        return mixed <= 32767 ? mixed < -32768 ? Short.MIN_VALUE : (short) mixed : Short.MAX_VALUE;
    }

    public static byte[] mixBuffers(byte[] first, byte[] second, int firstLength, int secondLength, float firstVolume, float secondVolume) {
        // Only the overlap is mixed, and the output takes the longer length: lengths 6 and 10 give
        // 3 mixed samples, then bytes 6 to 9 are copied from the longer buffer.
        int min = Math.min(firstLength, secondLength);
        int max = Math.max(firstLength, secondLength);
        byte[] mixed = new byte[max];
        int sampleCount = min / 2;
        for (int i = 0; i < sampleCount; i++) {
            int offset = i * 2;
            byte[] sample = shortToBytes(mixSamples(first[offset], first[offset + 1], second[offset], second[offset + 1], firstVolume, secondVolume, isBigEndian()), isBigEndian());
            mixed[offset] = sample[0];
            mixed[offset + 1] = sample[1];
        }
        if (firstLength != secondLength) {
            // The longer buffer's remaining bytes are copied unchanged.
            int start = sampleCount * 2;
            if (firstLength > secondLength) {
                for (int index = start; index < max; index++) {
                    mixed[index] = first[index];
                }
            } else {
                for (int index = start; index < max; index++) {
                    mixed[index] = second[index];
                }
            }
        }
        return mixed;
    }

    public static byte[] convertChannels(byte[] pcm, int fromChannels, int toChannels) {
        int length = pcm.length;
        if (fromChannels == toChannels) {
            // Equal channel counts, and any conversion other than mono to stereo or stereo to
            // mono, return the input array itself, not a copy.
            return pcm;
        }
        switch (fromChannels) {
            case 1:
                if (toChannels != 2) {
                    return pcm;
                }
                byte[] stereo = new byte[(length * 2)];
                // Each 2-byte mono sample is written twice, as left and right, so samples A, B
                // become A, A, B, B.
                for (int i = 0; i < length; i += 2) {
                    byte low = pcm[i];
                    byte high = pcm[i + 1];
                    stereo[i * 2] = low;
                    stereo[(i * 2) + 1] = high;
                    stereo[(i * 2) + 2] = low;
                    stereo[(i * 2) + 3] = high;
                }
                return stereo;
            case 2:
                if (toChannels != 1) {
                    return pcm;
                }
                byte[] mono = new byte[(length / 2)];
                for (int i = 0; i < length / 2; i += 2) {
                    byte left0 = pcm[i * 2];
                    byte left1 = pcm[(i * 2) + 1];
                    byte right0 = pcm[(i * 2) + 2];
                    byte right1 = pcm[(i * 2) + 3];
                    boolean bigEndian = isBigEndian();
                    short left = bytesToShort(left0, left1, bigEndian);
                    short right = bytesToShort(right0, right1, bigEndian);
                    // Each channel is halved before adding, so the sum stays within 16 bits
                    // without clamping: 30000 and 30000 give 15000 + 15000 = 30000. Integer
                    // division truncates toward zero, so -3 becomes -1.
                    byte[] sample = shortToBytes((short) ((left / 2) + (right / 2)), bigEndian);
                    mono[i] = sample[0];
                    mono[i + 1] = sample[1];
                }
                return mono;
            default:
                return pcm;
        }
    }
}
