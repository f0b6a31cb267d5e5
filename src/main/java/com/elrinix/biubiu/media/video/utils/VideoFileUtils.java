/*
 * Resolves and manages the app's video, image and temp directories. These sit under external
 * storage when it is mounted; otherwise most helpers fall back to the app cache directory. The
 * create methods only build timestamped .mp4 paths and make the folder. The clear methods delete
 * those trees, saveBitmap writes frames as JPEG, and hasEnoughStorage compares free space with
 * VideoConstants.MAX_FILE_SIZE. Folders newly made by createVideoFileIn and getStorageDirPath get
 * a marker file named by VideoConstants.NO_MEDIA_FILE.
 */
package com.elrinix.biubiu.media.video.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.elrinix.biubiu.media.video.constants.VideoConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 视频文件工具类
 */

public final class VideoFileUtils {

    public static File createVideoFile(Context context) {
        return createVideoFileIn(context, VideoConstants.TEMP_DIR, false);
    }

    public static File createTempVideoFile(Context context) {
        return createVideoFileIn(context, VideoConstants.SAVE_DIR, false);
    }

    /**
     * Builds a new video file path in the designated directory under the storage.
     *
     * @param context        context
     * @param relativeDirRef relative directory to the root storage directory
     * @return video file
     */
    public static File createVideoFileIn(Context context, String relativeDirRef, boolean skipGenerateNoMedia) {
        File rootDir;
        // 首先在外置存储器的根目录中，其次在缓存目录中
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            rootDir = android.os.Environment.getExternalStorageDirectory();
        } else {
            rootDir = context.getCacheDir();
        }
        // 创建相应的媒体文件目录
        String path = rootDir.getAbsolutePath() + relativeDirRef;
        File folder = new File(path);
        // mkdirs is true only when this call made the folder, so an existing folder gets no marker
        // here; if mkdirs fails, the returned path points into a folder that does not exist.
        if (!folder.exists() && folder.mkdirs() && !skipGenerateNoMedia) {
            createNoMediaFile(folder.getAbsolutePath());
        }

        // The name is the local date and time to the second, an underscore and the current
        // millisecond remainder 0–999, so calls in the same second still differ. No file is
        // created.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date())
            + "_"
            + System.currentTimeMillis() % 1000;
        File tmpFile = new File(folder, fileName + ".mp4");

        return tmpFile;
    }


    public static String getStorageDirPath() {
        // There is no cache fallback here: the method returns null when external storage is not
        // mounted.
        File storageRoot = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storageRoot = Environment.getExternalStorageDirectory();
        }
        if (storageRoot != null) {
            File saveDirectory = new File(storageRoot.getAbsolutePath() + VideoConstants.SAVE_DIR);
            if (!saveDirectory.exists()) {
                if (saveDirectory.mkdirs()) {
                    createNoMediaFile(saveDirectory.getAbsolutePath());
                }
            }
            return saveDirectory.getAbsolutePath();
        }
        return null;
    }

    /**
     * Deletes the TEMP_DIR tree, the folder createVideoFile builds its paths in.
     */
    public static void clearVideoCache(Context context) {
        // 首先在外置存储器的根目录中，其次在缓存目录中
        File rootDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootDir = Environment.getExternalStorageDirectory();
        } else {
            rootDir = context.getCacheDir();
        }
        // 删除所有视频文件和临时文件等
        deleteRecursively(new File(rootDir.getAbsolutePath() + VideoConstants.TEMP_DIR));
    }

    /**
     * Deletes the IMAGE_DIR tree that getTempDirPath hands out.
     */
    public static void clearTempCache(Context context) {
        // 首先在外置存储器的根目录中，其次在缓存目录中
        File rootDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootDir = Environment.getExternalStorageDirectory();
        } else {
            rootDir = context.getCacheDir();
        }
        // 删除所有封面文件等
        deleteRecursively(new File(rootDir.getAbsolutePath() + VideoConstants.IMAGE_DIR));
    }

    // 递归删除文件或目录
    public static void deleteRecursively(File destDir) {
        // Depth-first, because File.delete fails on a non-empty directory: children go before
        // their directory. A path that does not exist is left alone, and delete results are
        // ignored.
        if (destDir.isFile()) {
            destDir.delete();
        } else if (destDir.isDirectory()) {
            File[] subFiles = destDir.listFiles();
            // listFiles returns null on an I/O error; that case is handled like an empty
            // directory.
            if (subFiles == null || subFiles.length == 0) {
                destDir.delete();
                return;
            }
            for (File subFile : subFiles) {
                deleteRecursively(subFile);
            }
            destDir.delete();
        }
    }

    public static String saveBitmap(Bitmap bitmap, String destPath, String fileName) {
        // A null bitmap returns an empty string without touching the disk.
        if (bitmap == null) {
            return "";
        }
        File dir = new File(destPath);
        if (!dir.exists()) {
            // mkdir makes only the last level, so the parent of destPath must already exist.
            dir.mkdir();
        }
        File f = new File(dir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(f);
            // Written as JPEG at quality 80 under the given name; no extension is added.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // On a write error the stack trace is printed and the path is still returned.
            e.printStackTrace();
        }
        return f.getAbsolutePath();
    }

    /**
     * Uses the same root choice as the cleaners. It creates IMAGE_DIR without a marker file and
     * returns the path whether or not mkdirs succeeded.
     */
    public static String getTempDirPath(Context context) {
        // 首先在外置存储器的根目录中，其次在缓存目录中
        File rootDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootDir = Environment.getExternalStorageDirectory();
        } else {
            rootDir = context.getCacheDir();
        }
        File dir = new File(rootDir.getAbsolutePath() + VideoConstants.IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Free bytes on external storage when it is mounted, otherwise on the data partition, must be
     * at least MAX_FILE_SIZE.
     */
    public static boolean hasEnoughStorage() {
        long sizeAvail;

        long sizeRequest = VideoConstants.MAX_FILE_SIZE;
        if (isSdCardMounted()) {
            if (isSdCardMounted()) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    sizeAvail = sf.getAvailableBytes();
                } else {
                    // getAvailableBlocks returns an int, but it is widened to long before the
                    // multiply, so large volumes do not overflow.
                    long availCount = sf.getAvailableBlocks();
                    long blockSize = sf.getBlockSize();
                    sizeAvail = availCount * blockSize;
                }
            } else {
                sizeAvail = 0;
            }
        } else {
            File datadir = Environment.getDataDirectory();
            StatFs sf = new StatFs(datadir.getPath());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sizeAvail = sf.getAvailableBytes();
            } else {
                long availCount = sf.getAvailableBlocks();
                long blockSize = sf.getBlockSize();
                sizeAvail = availCount * blockSize;
            }
        }
        return sizeAvail >= sizeRequest;
    }


    /**
     * 检查SD存储卡是否挂载
     */
    private static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 创建.nomedia隐藏媒体文件过滤文件
     *
     * @param folderPath 过滤本地相册指定目录的路径
     */
    public static void createNoMediaFile(String folderPath) {
        // An existing file is left alone, and a creation failure is only printed.
        File noMedia = new File(folderPath, VideoConstants.NO_MEDIA_FILE);
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
