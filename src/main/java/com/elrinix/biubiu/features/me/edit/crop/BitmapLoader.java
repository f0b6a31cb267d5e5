/*
 * Loads an image from a file or content Uri as an RGB_565 bitmap, downsampled when large and
 * turned upright by its EXIF orientation. loadRotatedBitmap decodes twice, finds a file path for
 * the Uri, gets an angle from getExifRotation and rotates the bitmap through
 * BitmapUtils.cropBitmap.
 */
package com.elrinix.biubiu.features.me.edit.crop;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;

//Bitmap加载器
public final class BitmapLoader {
    // 加载Bitmap
    public static Bitmap loadRotatedBitmap(Context context, Uri uri) {
        Bitmap bitmap = null;
        // Any exception or OutOfMemoryError in this block leaves the result null, including a
        // failed decode or a Uri with no scheme.
        try {
            //********** BitmapLoader start 第一次解析，得到图片的宽高 */
            BufferedInputStream stream = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
            //********** BitmapLoader start 加上下面这行代码后，decodeStream方法不会返回Bitmap对象，但可以获取到options的宽高 */
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            //********** BitmapLoader start 修改图片的宽高及颜色质量最后再解析一次得到解析后的Bitmap对象 */
            int pixelCount = options.outWidth * options.outHeight;
            if (pixelCount > 67108864) {
                options.inSampleSize = 8;
            } else if (pixelCount > 16777216) {
                options.inSampleSize = 4;
            } else if (pixelCount > 4194304) {
                options.inSampleSize = 2;
            }//end if
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;

            //********** BitmapLoader start 最后解析得到图片 */
            stream.close();
            // The bounds pass consumed the first stream, so a new one is opened for the pixel
            // decode.
            stream = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
            Bitmap decoded = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            String imagePathString;
            // The path for EXIF comes from the Uri itself for file Uris or when the query returns
            // no cursor; otherwise it comes from the first row's _data column, and it is empty
            // when there are no rows.
            if (uri.getScheme().equalsIgnoreCase("file")) {
                imagePathString = uri.getPath();
            } else {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor == null) {
                    imagePathString = uri.getPath();
                } else {
                    if (cursor.moveToFirst()) {
                        // A missing "_data" column makes getColumnIndex return -1, and the path is
                        // then left empty, so no EXIF rotation is applied.
                        int dataIndex = cursor.getColumnIndex("_data");
                        imagePathString = dataIndex >= 0 ? cursor.getString(dataIndex) : "";
                    } else {
                        imagePathString = "";
                    }//end if
                    cursor.close();
                }//end if
            }//end if

            int exifRotation = getExifRotation(imagePathString);
            Matrix m = new Matrix();
            // The whole decoded bitmap goes through the rotation matrix with filtering, and an
            // angle of 0 leaves the image unrotated.
            m.postRotate(exifRotation);
            bitmap = BitmapUtils.cropBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), m, true);
        } catch (OutOfMemoryError error) {
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 得到图片的旋转度
     *
     * @param imagePathString 图片路径
     * @return 旋转角度
     */
    private static int getExifRotation(String imagePathString) {
        int degree = 0;
        try {
            // Only EXIF orientations 3, 6 and 8 map to 180, 90 and 270 degrees; any other value,
            // mirrored ones included, and any read failure such as an empty path give 0.
            switch (new ExifInterface(imagePathString).getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)) {
                case 3:
                    degree = 180;
                    break;
                case 6:
                    degree = 90;
                    break;
                case 8:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
        }
        return degree;
    }
}
