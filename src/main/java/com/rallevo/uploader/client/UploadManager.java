/*
 * Holds the identity fields that name uploaded log files, a single-thread executor that runs
 * upload work in order, and the list of running tasks. Building one also schedules a single scan
 * of the retry directory for the first idle moment of the building thread's message queue. In that
 * scan, each retry record names a log file that is uploaded again, while a broken record is
 * deleted.
 */
package com.rallevo.uploader.client;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.uc.sdk.ulog.LogInternal;
import com.rallevo.uploader.callback.ULogUploadCallback;
import com.rallevo.uploader.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class UploadManager {
    final String appId;
    /**
     * Starts as a weak reference to null. The retry scan reads it only when it runs, so it sees
     * whatever callback was set by then and not yet collected.
     */
    public WeakReference<ULogUploadCallback> callbackRef = new WeakReference<>(null);
    public final Context context;
    final String deviceId;
    final String deviceModel;
    final Map<String, String> extraInfo;
    public final Executor executor;
    public final String logDirPath;
    final String osVersion;
    final String productName;
    final String sdkVersion;
    public final ArrayList<UploadTask> tasks;
    public final String userId;

    public UploadManager(Context context, String appId, String logDirPath, String userId, String deviceId, String productName, String sdkVersion, Map<String, String> extraInfo) {
        this.context = context;
        this.appId = appId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.productName = productName;
        this.sdkVersion = sdkVersion;
        this.extraInfo = extraInfo;
        this.logDirPath = logDirPath;
        // Empty build values become unknown, so the model and OS fields of the file name are never
        // empty.
        this.deviceModel = TextUtils.isEmpty(Build.MODEL) ? "unknown" : Build.MODEL;
        this.osVersion = TextUtils.isEmpty(Build.VERSION.RELEASE) ? "unknown" : Build.VERSION.RELEASE;
        this.executor = Executors.newSingleThreadExecutor();
        // Guarded by locking on the list itself, as TaskRemover and containsTask do.
        this.tasks = new ArrayList<>();
        Looper.getMainLooper();
        // Retry pending uploads once the current thread's queue goes idle.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public final boolean queueIdle() {
                // The scan runs on the executor, so it waits behind any queued upload and stays
                // off the looper thread.
                UploadManager.this.executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        RetryManager retryManager = RetryManager.getInstance(UploadManager.this);
                        if (!retryManager.enabled) {
                            LogInternal.w("ULog.UpgradePatchRetry", "onULogUpLoadCheck retry disabled, just return");
                        } else if (retryManager.retryDir == null || !retryManager.retryDir.isDirectory()) {
                            LogInternal.w("ULog.UpgradePatchRetry", "onULogUpLoadCheck retryInfoDirectory %s is not exist, just return", retryManager.retryDir);
                        } else {
                            File[] retryFiles = retryManager.retryDir.listFiles();
                            if (retryFiles != null) {
                                for (File file : retryFiles) {
                                    RetryManager.RetryInfo retryInfo = RetryManager.RetryInfo.readFromFile(file);
                                    String name = file.getName();
                                    // A record missing any key is deleted, and return ends this
                                    // whole scan, leaving any later records unread in this pass.
                                    if (retryInfo.name == null || retryInfo.times == null || retryInfo.date == null) {
                                        FileUtils.deleteFile(file);
                                        LogInternal.w("ULog.UpgradePatchRetry", "onULogUpLoadCheck processFile is illegal, file:" + name);
                                        return;
                                    }
                                    // The record's name key holds the log file path, while the
                                    // record's own file name is passed where a process name goes.
                                    FileUtils.uploadWithRetry(new File(retryInfo.name), retryManager.manager, retryManager.manager.callbackRef == null ? null : retryManager.manager.callbackRef.get(), name, retryInfo.date);
                                    LogInternal.w("ULog.UpgradePatchRetry", "onULogUpLoadCheck, retry upload ulog file:%s, times:%s, date:%s", retryInfo.name, retryInfo.times, retryInfo.date);
                                }
                            }
                        }
                    }
                });
                // Returning false removes the idle handler, so the scan runs once per manager.
                return false;
            }
        });
    }

    /**
     * Matches by equals, that is, the same upper-cased process name and day text, while holding
     * the list lock.
     */
    public final boolean containsTask(UploadTask uploadTask) {
        synchronized (this.tasks) {
            for (UploadTask task : this.tasks) {
                if (task.equals(uploadTask)) {
                    return true;
                }
            }
            return false;
        }
    }
}
