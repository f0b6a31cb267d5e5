/*
 * Stand-in for the native library behind com.garbeto.media.jni.LFGlJni (JNI functions
 * Java_com_garbeto_media_jni_LFGlJni_convertRGBA2I420/NV12, libyuv-style; the library itself is
 * not in the tree). The conversion is done here in Java: BT.601 limited-range YUV 4:2:0 with
 * nearest-neighbour scaling, an optional vertical flip and a rotation of 0, 90, 180 or 270 degrees
 * clockwise. The input is libyuv "RGBA", i.e. 4 bytes a pixel in memory order A, B, G, R, which is
 * what the callers make of glReadPixels output by swapping the bytes of each pixel.
 */
package com.garbeto.media.natives;

public final class LFGlLibrary {

    private LFGlLibrary() {
    }

    /**
     * Planar I420: the Y plane, then U, then V, each chroma plane a quarter of Y.
     */
    public static byte[] convertRGBA2I420(byte[] rgba, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                          boolean flip, int rotation) {
        return convert(rgba, srcWidth, srcHeight, dstWidth, dstHeight, flip, rotation, false);
    }

    /**
     * Semi-planar NV12: the Y plane, then U and V interleaved.
     */
    public static byte[] convertRGBA2NV12(byte[] rgba, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                          boolean flip, int rotation) {
        return convert(rgba, srcWidth, srcHeight, dstWidth, dstHeight, flip, rotation, true);
    }

    private static byte[] convert(byte[] rgba, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                  boolean flip, int rotation, boolean semiPlanar) {
        if (rgba == null || srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0
                || rgba.length < srcWidth * srcHeight * 4) {
            return null;
        }
        rotation = ((rotation % 360) + 360) % 360;
        boolean swapped = rotation == 90 || rotation == 270;
        // Size of the source once rotated; the destination is scaled from it.
        int rotatedWidth = swapped ? srcHeight : srcWidth;
        int rotatedHeight = swapped ? srcWidth : srcHeight;
        int chromaWidth = (dstWidth + 1) / 2;
        int chromaHeight = (dstHeight + 1) / 2;
        int ySize = dstWidth * dstHeight;
        byte[] out = new byte[ySize + 2 * chromaWidth * chromaHeight];
        int[] uSum = new int[chromaWidth * chromaHeight];
        int[] vSum = new int[chromaWidth * chromaHeight];
        int[] count = new int[chromaWidth * chromaHeight];
        for (int y = 0; y < dstHeight; y++) {
            int ry = (int) ((long) y * rotatedHeight / dstHeight);
            for (int x = 0; x < dstWidth; x++) {
                int rx = (int) ((long) x * rotatedWidth / dstWidth);
                int sx;
                int sy;
                switch (rotation) {
                    case 90:
                        sx = ry;
                        sy = srcHeight - 1 - rx;
                        break;
                    case 180:
                        sx = srcWidth - 1 - rx;
                        sy = srcHeight - 1 - ry;
                        break;
                    case 270:
                        sx = srcWidth - 1 - ry;
                        sy = rx;
                        break;
                    default:
                        sx = rx;
                        sy = ry;
                        break;
                }
                if (flip) {
                    sy = srcHeight - 1 - sy;
                }
                int p = (sy * srcWidth + sx) * 4;
                int b = rgba[p + 1] & 0xff;
                int g = rgba[p + 2] & 0xff;
                int r = rgba[p + 3] & 0xff;
                out[y * dstWidth + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                int c = (y / 2) * chromaWidth + x / 2;
                uSum[c] += ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                vSum[c] += ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                count[c]++;
            }
        }
        int chromaSize = chromaWidth * chromaHeight;
        for (int c = 0; c < chromaSize; c++) {
            byte u = (byte) (uSum[c] / count[c]);
            byte v = (byte) (vSum[c] / count[c]);
            if (semiPlanar) {
                out[ySize + 2 * c] = u;
                out[ySize + 2 * c + 1] = v;
            } else {
                out[ySize + c] = u;
                out[ySize + chromaSize + c] = v;
            }
        }
        return out;
    }
}
