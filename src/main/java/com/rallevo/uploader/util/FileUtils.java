/*
 * Holds the upload workflow and the file, stream and log-range helpers it relies on.
 * uploadWithRetry first updates a per-process retry info file under the RetryManager's retry
 * directory, then calls UrlConnectionFetcher.upload up to three times and reports the outcome to
 * the callback, deleting the uploaded file only on success. The delete helpers remove single files
 * or whole directory trees, falling back to deleteOnExit when a delete fails. readStream drains a
 * response into a string, and fetchLogRange asks ULogSetup for the time span of a log file and
 * stores it in a FileInfo.
 */
package com.rallevo.uploader.util;

import android.text.TextUtils;

import com.uc.sdk.ulog.LogInternal;
import com.uc.sdk.ulog.ULogSetup;
import com.rallevo.uploader.callback.ULogUploadCallback;
import com.rallevo.uploader.client.RetryManager;
import com.rallevo.uploader.client.UploadManager;
import com.rallevo.uploader.net.UrlConnectionFetcher;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public final class FileUtils {

    /**
     * Records the attempt in a retry info file named after the process, then runs the upload loop.
     * The loop runs even when retry is disabled or the limit was hit. On success the file and
     * its retry info file are deleted; on failure the last status code goes to the callback.
     */
    public static void uploadWithRetry(File uploadFile, UploadManager uploadManager, ULogUploadCallback callback, String process, String date) {
        RetryManager retryManager = RetryManager.getInstance(uploadManager);
        // Record this attempt in the per-process retry info file before uploading
        retry:
        if (!retryManager.enabled) {
            LogInternal.w("ULog.UpgradePatchRetry", "onLogUploadStart retry disabled, just return");
        } else {
            if (uploadFile.exists()) {
                File retryInfoFile = new File(retryManager.retryDir, process);
                RetryManager.RetryInfo retryInfo;
                if (retryInfoFile.exists()) {
                    retryInfo = RetryManager.RetryInfo.readFromFile(retryInfoFile);
                    // An info file missing any of the three keys counts as a fresh start: it is
                    // pointed at this file with count 1 and the given date.
                    if (retryInfo.name == null || retryInfo.times == null || retryInfo.date == null) {
                        retryInfo.name = uploadFile.getAbsolutePath();
                        retryInfo.times = "1";
                        retryInfo.date = date;
                    } else {
                        File file = new File(retryInfo.name);
                        boolean exists = file.exists();
                        // Only file names are compared, not full paths, so a stored log with the
                        // same name in another directory counts as the same upload.
                        if (exists && file.getName().equals(uploadFile.getName())) {
                            int times = Integer.parseInt(retryInfo.times);
                            // With maxRetries 3, a stored times of "2" becomes "3" and is saved;
                            // on the next call 3 >= 3, so the stored log file is deleted and the
                            // info file is not rewritten.
                            if (times >= retryManager.maxRetries) {
                                FileUtils.deleteFile(file);
                                retryManager.onUploadResult(retryInfoFile);
                                LogInternal.w("ULog.UpgradePatchRetry", "onLogUploadStart process: %s, retry more than max count, delete retry info file!", process);
                                break retry;
                            }
                            retryInfo.times = String.valueOf(times + 1);
                        } else {
                            // A different or vanished log replaces the record, and the older log
                            // file, if still present, is deleted so each process tracks one
                            // upload.
                            if (exists) {
                                LogInternal.w("ULog.UpgradePatchRetry", "onLogUploadStart, delete old log file: %s, process: %s", retryInfo.name, process);
                                FileUtils.deleteFile(file);
                            }
                            retryInfo = new RetryManager.RetryInfo(uploadFile.getAbsolutePath(), "1", date);
                        }
                    }
                } else {
                    retryInfo = new RetryManager.RetryInfo(uploadFile.getAbsolutePath(), "1", date);
                }
                File parentDir = retryInfoFile.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                Properties prop = new Properties();
                prop.put("name", retryInfo.name);
                prop.put("times", retryInfo.times);
                prop.put("date", retryInfo.date);
                FileOutputStream fileOutputStream = null;
                try {
                    // Opened with append false, so each run rewrites the whole file with the three
                    // keys; a write failure is only logged and the upload still goes ahead.
                    fileOutputStream = new FileOutputStream(retryInfoFile, false);
                    prop.store(fileOutputStream, null);

                } catch (Exception ex) {
                    LogInternal.printErrStackTrace("ULog.UpgradePatchRetry", ex, "retry write property fail");
                } finally {
                    FileUtils.closeQuietly(fileOutputStream);
                }
            } else {
                LogInternal.w("ULog.UpgradePatchRetry", "onLogUploadStart uploadFile is not exist, just return");
            }
        }

        // Try the upload up to three times
        int success = 0;
        int statusCode = 0;
        // Attempts run back to back with no delay; statusCode keeps the last attempt's value,
        // which is what onUploadFailed receives.
        for (int i = 0; i < 3; i++) {
            statusCode = UrlConnectionFetcher.upload(uploadFile, uploadManager.userId);
            // For an HTTP 200 reply upload returns the JSON code field, so only a body reporting
            // code 200 counts as success.
            success = (statusCode == 200) ? 1 : 0;
            if (success != 0) {
                break;
            }
        }
        if (success == 0) {
            if (callback != null) {
                callback.onUploadFailed(uploadFile, process, date, statusCode);
            }
        } else {
            if (callback != null) {
                callback.onSuccess(uploadFile, process, date);
            }
            FileUtils.deleteFile(uploadFile);
            RetryManager.getInstance(uploadManager).onUploadResult(new File(retryManager.retryDir, process));
        }
    }

    /**
     * Closes a non-null Closeable and swallows every Throwable from close, so cleanup in finally
     * blocks never throws.
     */
    public static void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            if (closeable instanceof Closeable) {
                try {
                    closeable.close();
                } catch (Throwable throwable) {

                }
            }
        }
    }

    public static void disconnect(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Returns true when the file is null or absent; when delete fails, the file is registered with
     * deleteOnExit and false is returned.
     */
    private static boolean safeDeleteFile(File doBeDeletedFile) {
        boolean isDeleted = true;
        if (doBeDeletedFile != null && doBeDeletedFile.exists()) {
            LogInternal.i("ULog.UploadUtils", "safeDeleteFile, try to delete path: "
                    + doBeDeletedFile.getPath());
            isDeleted = doBeDeletedFile.delete();
            if (!isDeleted) {
                LogInternal.e("ULog.UploadUtils", "Failed to delete file, try to delete when exit. path: "
                        + doBeDeletedFile.getPath());
                doBeDeletedFile.deleteOnExit();
            }
        }
        return isDeleted;
    }

    // Returns true whenever the file existed, whatever the outcome of the deletion
    public static final boolean deleteFile(File doBeDeletedFile) {
        boolean isDeleted = false;
        if (doBeDeletedFile != null && doBeDeletedFile.exists()) {
            if (doBeDeletedFile.isFile()) {
                safeDeleteFile(doBeDeletedFile);
            } else if (doBeDeletedFile.isDirectory()) {
                // Children are deleted depth-first before the directory itself; if listFiles
                // returns null, neither the contents nor the directory are deleted.
                File[] files = doBeDeletedFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteFile(file);
                    }

                    safeDeleteFile(doBeDeletedFile);
                }
            }
            isDeleted = true;
        }

        return isDeleted;
    }

    /**
     * Returns true for any non-empty list, whatever the individual deletions do, and false for a
     * null or empty list.
     */
    public static final boolean deleteFiles(List<File> arraies) {
        boolean bSuccess = false;
        if (arraies != null && !arraies.isEmpty()) {
            for (File dir : arraies) {
                deleteFile(dir);
            }
            bSuccess = true;
        }
        return bSuccess;
    }

    /**
     * Decodes with the platform default charset and always closes the given stream; an IOException
     * mid-read is logged and the text read so far is returned.
     */
    public static String readStream(InputStream is) {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder response = new StringBuilder();
        try {
            while ((line = br.readLine()) != null) {
                // A newline follows every line, so a body "a\nb" comes back as "a\nb\n".
                response.append(line).append('\n');
            }
        } catch (IOException e) {
            LogInternal.printErrStackTrace("ULog.UploadUtils", e, "");
        } finally {
            closeQuietly(is);
        }
        return response.toString();
    }

    /**
     * Returns true only when the file exists, ULogSetup is initialized, getPeriodLogs yields
     * parseable JSON and its code is nonzero; only then are begin and end copied into fileInfo.
     */
    public static boolean fetchLogRange(FileInfo fileInfo) {
        boolean result = false;
        if (fileInfo.file != null && fileInfo.file.exists() && ULogSetup.isInitialized()) {
            String range = ULogSetup.getInstance().getPeriodLogs(fileInfo.file.getAbsolutePath(), fileInfo.fromTime, fileInfo.toTime);
            if (!TextUtils.isEmpty(range)) {
                LogInternal.d("ULog.UploadUtils", range);
                long begin;
                long end;
                int code;
                String msg;
                try {
                    JSONObject json = new JSONObject(range);
                    begin = json.optLong("begin");
                    end = json.optLong("end");
                    code = json.optInt("code");
                    msg = json.optString("msg");
                } catch (Throwable e) {
                    LogInternal.printErrStackTrace("ULog.UploadUtils", e, "");
                    return result;
                }
                // Code 0, which optInt also gives for a missing key, marks failure: msg is logged
                // and fileInfo stays unchanged.
                if (code == 0) {
                    LogInternal.e("ULog.UploadUtils", msg);
                } else {
                    fileInfo.beginTime = begin;
                    fileInfo.endTime = end;
                    result = true;
                }
            }
        }
        return result;
    }
}
