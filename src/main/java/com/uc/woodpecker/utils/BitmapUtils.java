/*
 * Decodes an image file into a Bitmap that is downsampled to roughly fit a requested width and
 * height. It makes two passes: a bounds-only decode reads the image size into the options,
 * calculateInSampleSize turns that size into a power-of-two sample factor, and a second decode
 * reads the pixels at that factor.
 */
package com.uc.woodpecker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/*
    Android大图加载方案
    1.确定图片格式，返回图片尺寸
    2.确定图片尺寸与显示控件尺寸的对比
    3.获取缩放比例
    4.依据缩放比例采样
 */

public final class BitmapUtils {
    public static Bitmap decodeSampledBitmap(String pathName, int width, int height) {
        // 1.确定图片格式，返回图片尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled here and no pixel memory is allocated;
        // calculateInSampleSize reads those two fields.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // 2.确定图片尺寸与显示控件尺寸的对比
        // 3.获取缩放比例
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // 4.依据缩放比例采样
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int path_height = options.outHeight;
        final int path_width = options.outWidth;
        int result_size = 1;
        if (path_height > reqHeight || path_width > reqWidth) {
            int half_h = path_height / 2;
            int half_w = path_width / 2;
            // The factor doubles while half the image still reaches the target in either
            // dimension. For a 4000x3000 image and a 1000x1000 request the halves are 2000x1500:
            // at 1 then 2 the width half still reaches 1000, and at 4 both fall below (500, 375),
            // so the result is 4 and the decode is 1000x750.
            while ((half_h / result_size) >= reqHeight || (half_w / result_size) >= reqWidth) {// 采样值取2的幂
                result_size = result_size * 2;
            }
        }
        return result_size;
    }
}
