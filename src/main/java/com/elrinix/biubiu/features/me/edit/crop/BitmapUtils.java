/*
 * Small Bitmap helpers for cropping, blank creation, file suffixes and view capture; the two
 * creation methods return null instead of throwing on bad sizes or failed allocation.
 */
package com.elrinix.biubiu.features.me.edit.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

/**
 * bitmap 工具类
 */

public final class BitmapUtils {
    /**
     * Bitmap裁剪
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height, Matrix matrix, boolean filter) {
        Bitmap output = null;
        // A region outside the source bounds makes createBitmap throw, and that error is swallowed
        // so the method returns null.
        if (bitmap != null && width > 0 && height > 0) {
            try {
                output = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, filter);
            } catch (Throwable e) {
            }

        }

        return output;
    }

    public static Bitmap createBlankBitmap(int width, int height, Bitmap.Config config) {
        Bitmap output = null;
        if (width > 0 && height > 0) {
            try {
                output = Bitmap.createBitmap(width, height, config);
            } catch (Throwable e) {
            }

        }

        return output;
    }

    /**
     * The suffix is kept only on an exact, case-sensitive match with the list, so "a/b.JPG" and
     * "photo" both give ".png", and so does a null path through the caught exception.
     */
    public static String getImageSuffix(String path) {
        String suffix = ".png";

        try {
            int index = path.lastIndexOf(".");
            if (index > 0) {
                suffix = path.substring(index, path.length());
                switch (suffix) {
                    case ".png":
                    case ".PNG":
                    case ".jpg":
                    case ".jpeg":
                    case ".JPEG":
                    case ".WEBP":
                    case ".webp":
                        break;
                    default:
                        suffix = ".png";
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            suffix = ".png";
        }

        return suffix;
    }

    /**
     * The drawing cache is copied so the result survives disabling the cache; the method returns
     * null for a null view or when no cache bitmap was produced.
     */
    public static Bitmap captureView(View view) {
        Bitmap result = null;
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            if (bitmap != null) {
                result = Bitmap.createBitmap(bitmap);
                view.setDrawingCacheEnabled(false);
            }
        }
        return result;
    }
}
