/*
 * Holds one shared retry setup: an enabled switch, a retry limit and the directory of retry
 * records. RetryInfo reads a record, which is a properties file whose name, times and date keys
 * become its fields. The record scan in UploadManager reads these records, and onUploadResult
 * drops a record once its upload has a result.
 */
package com.rallevo.uploader.client;

import com.uc.sdk.ulog.LogInternal;
import com.uc.sdk.ulog.ULogSetup;
import com.rallevo.uploader.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public final class RetryManager {
    private static RetryManager instance = null;
    public boolean enabled = true;
    public final File retryDir;
    public int maxRetries = 3;
    final UploadManager manager;

    public static final class RetryInfo {
        public String date;
        public String name;
        public String times;

        public RetryInfo(String name, String times, String date) {
            this.name = name;
            this.times = times;
            this.date = date;
        }

        /**
         * A missing key, or an IOException while loading, leaves the matching field null instead
         * of failing, so callers must check each field for null.
         */
        public static RetryInfo readFromFile(File file) {
            String name = null;
            String times = null;
            String date = null;
            Properties properties = new Properties();
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(file);
                properties.load(stream);
                name = properties.getProperty("name");
                times = properties.getProperty("times");
                date = properties.getProperty("date");
            } catch (IOException e) {
                LogInternal.e("ULog.UpgradePatchRetry", "fail to readRetryProperty:" + e);
            } finally {
                FileUtils.closeQuietly(stream);
            }
            return new RetryInfo(name, times, date);
        }
    }

    private RetryManager(UploadManager uploadManager) {
        this.manager = uploadManager;
        // Records live in a retry folder under the ULog cache directory when ULogSetup is
        // initialized, otherwise under the app files directory plus /ulog.
        this.retryDir = new File(ULogSetup.isInitialized() ? ULogSetup.getInstance().cacheDir : uploadManager.context.getFilesDir() + "/ulog", "retry");
    }

    /**
     * Only the first call builds the instance; the manager passed on any later call is ignored.
     */
    public static RetryManager getInstance(UploadManager uploadManager) {
        if (instance == null) {
            instance = new RetryManager(uploadManager);
        }
        return instance;
    }

    /**
     * When retry is enabled, the given record file is deleted so it is not retried again; when
     * retry is disabled, the file stays and only a warning is logged.
     */
    public final void onUploadResult(File file) {
        if (this.enabled) {
            if (file != null) {
                LogInternal.w("ULog.UpgradePatchRetry", "onLogUploadResult delete process: %s", file.getName());
                FileUtils.deleteFile(file);
            }
            return;
        }
        LogInternal.w("ULog.UpgradePatchRetry", "onLogUploadResult retry disabled, just return");
    }
}
