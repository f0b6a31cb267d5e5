/*
 * File helpers for the library: recursive delete, directory creation with status codes, a write
 * that goes to a timestamped temp file which is then renamed onto the target, an external storage
 * check, resolving a content Uri to a file path, and locating the app's external files directory.
 * The Uri and data-directory helpers take their context from ContextManager, so it must be
 * initialised first. getDataDir keeps its answer in dataDir for the rest of the process.
 */
package com.uc.woodpecker.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.elrinix.common.util.io.IoUtils;
import com.elrinix.common.util.text.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {
    private static String dataDir = "";

    /**
     * Deletes children depth-first and stops at the first child that cannot be deleted, returning
     * false and leaving the directory in place. A plain file or an empty directory is deleted
     * directly.
     */
    private static boolean deleteRecursively(File file) {
        boolean deleteSuccess = false;
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (!deleteRecursively(new File(file, children[i]))) {
                        return deleteSuccess;
                    }
                }
            }
        }
        try {
            deleteSuccess = file.delete();
            return deleteSuccess;
        } catch (Throwable e) {
            e.printStackTrace();
            return deleteSuccess;
        }
    }

    public static boolean deleteFile(String filePath) {
        return deleteRecursively(new File(filePath));
    }

    /**
     * Status codes: 0 created, 1 empty path, 2 already exists (even if it is a regular file), 5
     * mkdirs failed.
     */
    public static byte ensureDirectory(String pathName) {
        byte result = 0;
        if (StringUtil.isEmpty(pathName)) {
            return 1;
        }
        File file = new File(pathName);
        if (file.exists()) {
            return 2;
        }
        if (!file.mkdirs()) {
            result = 5;
        }
        return result;
    }

    /**
     * filePath is a directory prefix and pathName a file name, joined with no separator, so
     * filePath must end in one. For dir/ and name at time T, the data goes to dir/Tname and is
     * then renamed to dir/name.
     */
    public static boolean saveFile(String filePath, String pathName, byte[] data, int len) {
        boolean success = false;
        if (!StringUtil.isEmpty(filePath) && !StringUtil.isEmpty(pathName) && data != null) {
            try {
                // 先写入临时文件，再重命名为目标文件
                File tempFile = prepareFile(filePath + (System.currentTimeMillis() + pathName));
                writeBytes(tempFile, data, len);
                String newPath = filePath + pathName;

                // When the first rename fails, the old target is moved aside to a .bak file and
                // the rename is retried. The backup is deleted only after the retry succeeds; if
                // the retry fails too, the backup is kept and false is returned.
                if (!rename(tempFile, newPath)) {
                    String bakPath = newPath + ".bak";
                    deleteFile(bakPath);
                    rename(new File(newPath), bakPath);
                    if (!rename(tempFile, newPath)) {
                        return success;
                    }
                    deleteFile(bakPath);
                }
                success = true;
            } catch (FileNotFoundException e) {
                ErrorReporter.reportThrowable(e);
            } catch (IOException e2) {
                ErrorReporter.reportThrowable(e2);
            }
        }
        return success;
    }

    /**
     * Writes only the first len bytes. The stream is closed on both the success and failure paths,
     * and any failure is rethrown for saveFile to report.
     */
    private static boolean writeBytes(File file, byte[] bytes, int len) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes, 0, len);
            fos.flush();
            IoUtils.close(fos);
            return true;
        } catch (Throwable t) {
            IoUtils.close(fos);
            throw t;
        }
    }

    private static boolean rename(File oldFile, String newFileStr) {
        return oldFile.renameTo(new File(newFileStr));
    }

    /**
     * Replaces any existing file with an empty one and creates missing parent directories.
     * Creation errors are reported rather than thrown, so the returned File may not exist.
     */
    private static File prepareFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                File parent = file.getParentFile();
                if (!(parent == null || parent.exists())) {
                    parent.mkdirs();
                }
                file.createNewFile();
            } catch (Exception e) {
                ErrorReporter.reportThrowable(e);
            }
        }
        return file;
    }

    public static final boolean isExternalStorageMounted() {
        try {
            // Compares against the literal state string for mounted storage; any exception counts
            // as not mounted.
            return Environment.getExternalStorageState().equals("mounted");
        } catch (Exception e) {
            ErrorReporter.reportThrowable(e);
            return false;
        }
    }

    /**
     * Reads the _data column of the first row for the Uri. With no context, or a null cursor, the
     * result is an empty string; on an exception it falls back to the Uri's own path. The cursor
     * is closed on each of these paths.
     */
    public static String getPathFromUri(Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {"_data"};
            ContentResolver cr = null;
            if (ContextManager.context != null) {
                cr = ContextManager.context.getContentResolver();
            } else if (ContextManager.appContext != null) {
                cr = ContextManager.appContext.getContentResolver();
            }
            if (cr == null) {
                return "";
            }
            cursor = cr.query(uri, proj, null, null, null);
            if (cursor == null) {
                String path = "";
                if (cursor != null) {
                    cursor.close();
                }
                return path;
            }
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            if (cursor != null) {
                cursor.close();
            }
            return path;
        } catch (Exception e) {
            String path = uri.getPath();
            if (cursor != null) {
                cursor.close();
            }
            return path;
        } catch (Throwable t) {
            if (cursor != null) {
                cursor.close();
            }
            throw t;
        }
    }

    public static String getDataDir() {
        String packageName;
        // Once computed, the value is returned from the cache; the app-specific external files
        // directory from the system is preferred.
        if (!TextUtils.isEmpty(dataDir)) {
            return dataDir;
        }
        File externalDir = null;
        if (ContextManager.getAppContext() != null) {
            externalDir = ContextManager.getAppContext().getExternalFilesDir(null);
        }
        // When the system gives no external directory, the conventional
        // sdcard/Android/data/<package>/files path is built from the package name.
        if (externalDir == null) {
            StringBuilder builder = new StringBuilder();
            builder.append("sdcard");
            builder.append(File.separator);
            builder.append("Android");
            builder.append(File.separator);
            builder.append("data");
            builder.append(File.separator);
            if (ContextManager.context != null) {
                packageName = ContextManager.context.getPackageName();
            } else if (ContextManager.appContext != null) {
                packageName = ContextManager.appContext.getPackageName();
            } else {
                Preconditions.checkArgument(false, "initialize context first");
                packageName = "";
            }
            builder.append(packageName);
            builder.append(File.separator);
            builder.append("files");
            externalDir = new File(builder.toString());
        }
        if (externalDir != null) {
            dataDir = externalDir.getAbsolutePath();
            // A trailing separator is added so callers can append a file name directly.
            if (!dataDir.endsWith(File.separator)) {
                dataDir += File.separator;
            }
        }
        return dataDir;
    }
}
