package com.garbeto.media.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.garbeto.media.constant.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers of the SDK: media file creation under the StoragePaths folders, copy and delete,
 * and reading assets (shader sources, lookup images).
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Media types of createMediaFile.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_AUDIO = 3;

    private FileUtils() {
    }

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates a new empty file in dirName (one of the StoragePaths folders) under the app's
     * external files folder, or its internal one when no external storage is mounted. The name is
     * the current time, with .jpg, .mp4 or .aac by type. Returns null when it cannot be created.
     */
    public static File createMediaFile(Context context, String dirName, int type) {
        File root = null;
        if (hasExternalStorage()) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.error(TAG, "create dir fail: " + dir.getAbsolutePath());
            return null;
        }
        String suffix;
        switch (type) {
            case MEDIA_TYPE_IMAGE:
                suffix = ".jpg";
                break;
            case MEDIA_TYPE_VIDEO:
                suffix = ".mp4";
                break;
            default:
                suffix = ".aac";
                break;
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, name + suffix);
        // Clips can be created within one millisecond, so a taken name gets a counter.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + suffix);
        }
        try {
            if (!file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            return null;
        }
        return file;
    }

    public static File createAacFile(Context context) {
        return createMediaFile(context, StoragePaths.audioDir, MEDIA_TYPE_AUDIO);
    }

    /**
     * Copies src over dst. Returns false if src cannot be read or dst cannot be written.
     */
    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Null or empty paths are ignored.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Returns null when the asset is missing or cannot be decoded.
     */
    public static Bitmap readAssetBitmap(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.error(TAG, "read asset fail: " + path);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Reads a UTF-8 text asset, such as a shader source. Returns null when it is missing.
     */
    public static String readAssetText(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Logger.error(TAG, "read asset fail: " + path);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
