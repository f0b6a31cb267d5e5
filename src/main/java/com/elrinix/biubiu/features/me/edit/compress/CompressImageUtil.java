package com.elrinix.biubiu.features.me.edit.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.elrinix.common.util.thread.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

//按质量压缩图片，结果写入缓存目录
public final class CompressImageUtil {
    final CompressConfig config;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CompressImageUtil(Context context, CompressConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * The output sits in the cache directory under the source file's name with a "compress_"
     * prefix, so compressing the same source twice overwrites one file.
     */
    final File createOutputFile(File srcFile) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return new File(dir, "compress_" + srcFile.getName());
    }

    /**
     * Lowers the JPEG quality in steps of 5 until the data is at most config.maxFileSize bytes or
     * the quality reaches 5, then writes it to the output file on a background thread. The result
     * is cached under srcPath and reported on the main thread.
     */
    final void compressBitmap(final Bitmap bitmap, final String srcPath, final CompressListener listener) {
        if (bitmap == null) {
            reportError(false, srcPath, "图片解码失败", listener);
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                while (baos.size() > config.maxFileSize && quality > 5) {
                    baos.reset();
                    quality = Math.max(5, quality - 5);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                }
                FileOutputStream fos = null;
                try {
                    File outFile = createOutputFile(new File(srcPath));
                    fos = new FileOutputStream(outFile);
                    fos.write(baos.toByteArray());
                    fos.flush();
                    CompressCache.getInstance().put(srcPath, outFile.getPath());
                    reportError(true, outFile.getPath(), null, listener);
                } catch (Exception e) {
                    reportError(false, srcPath, "质量压缩失败", listener);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Reports the outcome on the main thread: success with the output path, failure with the
     * source path and a message.
     */
    final void reportError(final boolean success, final String path, final String msg, final CompressListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onCompressSuccess(path);
                } else {
                    listener.onCompressFailed(path, msg);
                }
            }
        });
    }

    public interface CompressListener {
        void onCompressSuccess(String path);

        void onCompressFailed(String path, String msg);
    }
}
