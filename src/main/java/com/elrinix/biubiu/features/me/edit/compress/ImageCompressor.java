/*
 * Compresses one image file and reports to a listener. compress checks the path and reuses an
 * earlier output from CompressCache while that output still exists; otherwise it decodes the file
 * and either writes it out directly or passes the bitmap to CompressImageUtil. Once the file is
 * found, results reach the caller through an ImageCompressorListener wrapper, while path errors go
 * to the listener directly.
 */
package com.elrinix.biubiu.features.me.edit.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

//压缩图片
public final class ImageCompressor implements CompressInterface {
    private CompressImageUtil imageUtil;
    CompressInterface.CompressListener listener;
    String imagePath;

    public static CompressInterface create(Context context, CompressConfig config, String imagePath, CompressListener listener) {
        return new ImageCompressor(context, config, imagePath, listener);
    }

    private ImageCompressor(Context context, CompressConfig config, String imagePath, CompressListener listener) {
        this.imageUtil = new CompressImageUtil(context, config);
        this.imagePath = imagePath;
        this.listener = listener;
    }

    /**
     * 压缩
     */
    @Override
    public final void compress() {
        // An empty or null path is reported straight to the listener; with no listener the call
        // does nothing.
        if (TextUtils.isEmpty(this.imagePath)) {
            if (this.listener != null) {
                this.listener.onCompressError(this.imagePath, " mImages is null");
            }
        } else {
            if (!TextUtils.isEmpty(this.imagePath)) {
                File imgFile = new File(this.imagePath);
                // Missing files and directories skip ahead to the " is no image" error.
                if (imgFile.exists() && imgFile.isFile()) {
                    CompressImageUtil imageUtil = this.imageUtil;
                    CompressImageUtil.CompressListener listener = new ImageCompressorListener(this);
                    String imagePath = this.imagePath;
                    // The cache maps a source path to its earlier output path, and a hit counts
                    // only while that output file exists, so a deleted output is compressed again.
                    CompressCache compressCache = CompressCache.getInstance();
                    String temp = compressCache.cache.get(imagePath);
                    if (!TextUtils.isEmpty(temp)) {
                        File file = new File(temp);
                        if (file.exists()) {
                            listener.onCompressSuccess(temp);
                            return;
                        }
                    }
                    // compressEnabled selects a bounds-first downsampled decode; when it is off,
                    // the file is decoded at full size and passed straight to compressBitmap.
                    if (imageUtil.config.compressEnabled) {
                        try {
                            String srcPath = imagePath;
                            if (srcPath == null) {
                                imageUtil.reportError(false, imagePath, "要压缩的文件不存在", listener);
                            } else {
                                Bitmap bitmap = null;
                                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                                newOpts.inJustDecodeBounds = true;
                                // The bounds-only decode fills outWidth and outHeight without
                                // allocating pixels; the flag is reset next so the second decode
                                // returns a bitmap.
                                BitmapFactory.decodeFile(srcPath, newOpts);
                                newOpts.inJustDecodeBounds = false;
                                int w = newOpts.outWidth;
                                int h = newOpts.outHeight;
                                float hh = (float) imageUtil.config.maxWidth;
                                int be = 1;
                                // The longer side divided by maxWidth, plus one, is capped at 2,
                                // so the sample size is only ever 1 or 2. With maxWidth 1000,
                                // 1500x1000 gives 1+1=2, 3000x2000 gives 4 and is capped to 2, and
                                // 1000x800 stays 1 because the side must exceed the limit.
                                if (w >= h && w > hh) {
                                    be = (int) ((float) newOpts.outWidth / hh);
                                    be++;
                                } else if (w < h && h > hh) {
                                    be = (int) ((float) newOpts.outHeight / hh);
                                    be++;
                                }
                                newOpts.inSampleSize = be >= 2 ? 2 : be;
                                newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
                                newOpts.inPurgeable = true;
                                newOpts.inInputShareable = true;
                                bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
                                // With sampleEnabled off, the bitmap is written as a quality-100
                                // JPEG to the file from createOutputFile and cached, so later
                                // calls for the same source hit it.
                                if (!imageUtil.config.sampleEnabled) {
                                    File imgOutFile = imageUtil.createOutputFile(new File(srcPath));
                                    OutputStream fos = new FileOutputStream(imgOutFile);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    compressCache = CompressCache.getInstance();
                                    compressCache.put(imagePath, imgOutFile.getPath());
                                    listener.onCompressSuccess(imgOutFile.getPath());
                                } else {
                                    imageUtil.compressBitmap(bitmap, srcPath, listener);
                                }
                            }
                        } catch (FileNotFoundException e) {
                            // Only FileNotFoundException is caught here; the wrapper reports this
                            // message against this.imagePath.
                            listener.onCompressFailed(imagePath, String.format("图片压缩失败,%s", e.toString()));
                            e.printStackTrace();
                        }
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        imageUtil.compressBitmap(bitmap, imagePath, listener);
                    }

                    // Returning here keeps a handled file from falling through to the " is no
                    // image" error.
                    return;
                }

                if (this.listener != null) {
                    this.listener.onCompressError(this.imagePath, " is no image");
                }
            } else if (this.listener != null) {
                this.listener.onCompressError(this.imagePath, " image must be not empty");
            }
        }

    }
}
