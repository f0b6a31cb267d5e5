package com.elrinix.common.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩: 长边采样到不超过1000像素, 再按JPEG质量压缩到200KB以内
 *
 */
public final class ImageCompressor {

    private static final int MAX_SIDE = 1000;
    private static final int MAX_BYTES = 200 * 1024;
    private static final int MIN_QUALITY = 10;

    /**
     * The image as JPEG, downsampled and re-encoded to fit the limits above (the quality stops
     * falling at 10). Returns null when the bytes are not a decodable image.
     */
    public static byte[] compress(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            while (out.size() > MAX_BYTES && quality > MIN_QUALITY) {
                quality -= 10;
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            return out.toByteArray();
        } finally {
            bitmap.recycle();
        }
    }
}
