package com.garbeto.media.jni;

import com.garbeto.media.natives.LFGlLibrary;

/**
 * RGBA to YUV 4:2:0 conversion of read-back frames for encoders that take byte buffers. rgba is
 * 4 bytes a pixel in libyuv "RGBA" memory order (A, B, G, R); the frame is scaled from
 * srcWidth x srcHeight to dstWidth x dstHeight, optionally flipped vertically and rotated by
 * rotation degrees. Returns a new array of dstWidth * dstHeight * 3 / 2 bytes, or null for bad
 * arguments. The work is done by the native library.
 */
public final class LFGlJni {

    private LFGlJni() {
    }

    /**
     * Planar output (COLOR_FormatYUV420Planar).
     */
    public static byte[] convertRGBA2I420(byte[] rgba, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                          boolean flip, int rotation) {
        return LFGlLibrary.convertRGBA2I420(rgba, srcWidth, srcHeight, dstWidth, dstHeight, flip, rotation);
    }

    /**
     * Semi-planar output (COLOR_FormatYUV420SemiPlanar).
     */
    public static byte[] convertRGBA2NV12(byte[] rgba, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                          boolean flip, int rotation) {
        return LFGlLibrary.convertRGBA2NV12(rgba, srcWidth, srcHeight, dstWidth, dstHeight, flip, rotation);
    }
}
