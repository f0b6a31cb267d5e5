/*
 * Sets up the ulog file logger and registers a ULogUploader when built, then acts as the
 * IServerLog backend. v and i write through LogInternal, and the two flush methods push buffered
 * output to the log file. uploadLog first flushes and waits, reports a stat event, then queues an
 * upload task for log "MAIN" on the uploader's UploadManager. The constructor must have completed
 * before uploadLog runs, because uploadLog reads the uploader that ULogUploader.init registered.
 */
package com.elrinix.biubiu.base.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.biubiu.base.BuildInfo;
import com.elrinix.biubiu.base.UuidHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.utdid.UtdidHelper;
import com.elrinix.common.util.time.DateUtil;
import com.elrinix.common.util.net.URLUtil;
import com.uc.sdk.ulog.LogInternal;
import com.uc.sdk.ulog.ULogSetup;
import com.rallevo.uploader.ULogUploader;
import com.rallevo.uploader.callback.ULogUploadCallback;
import com.rallevo.uploader.client.TaskRemover;
import com.rallevo.uploader.client.TaskRunnable;
import com.rallevo.uploader.client.UploadManager;
import com.rallevo.uploader.client.UploadTask;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedHashMap;

public final class UlogServerLog implements RocketsServerLog.IServerLog {

    /**
     * Each required upload field is checked twice, once right after it is assigned and again
     * before ULogUploader.init. Any empty value throws IllegalArgumentException and leaves no
     * uploader registered, even though ULogSetup.setup has already been applied by then.
     */
    public UlogServerLog(Context context) {
        ULogSetup.Builder setupBuilder = new ULogSetup.Builder(context);
        setupBuilder.logcatEnabled = false;
        // 5 * 1024 * 1024 = 5,242,880 bytes for the log file size limit.
        long maxFileSize = 5 * 1024 * 1024;
        if (maxFileSize <= 0) {
            throw new IllegalArgumentException("ulog maxFileSize must larger than 0");
        }
        setupBuilder.maxFileSize = maxFileSize;
        // This value is carried into uploadConfig.keepDays through ulogSetup.keepDays further down.
        setupBuilder.keepDays = 7;
        setupBuilder.writeToFile = true;
        ULogSetup ulogSetup = setupBuilder.build();
        ULogSetup.setup(ulogSetup);

        LinkedHashMap<String, String> extraParams = new LinkedHashMap<>();
        // Taken once, when the backend is built, and stored with the sessionId among the upload's
        // extra parameters.
        String timeString = DateUtil.formatNow("yyyy-MM-dd_HH:mm:ss");
        extraParams.put("time", timeString);
        extraParams.put("sessionId", UuidHelper.getUuid());
        // The device model name is URL-encoded before it is stored as a parameter value.
        extraParams.put("devices", URLUtil.encode(Build.MODEL));
        extraParams.put("utdid", UtdidHelper.getUtdid(context));
        ULogUploader.UploadConfig uploadConfig = new ULogUploader.UploadConfig(context);

        uploadConfig.logConfig = ulogSetup;
        String projectName = "Rockets";
        uploadConfig.projectName = projectName;
        if (TextUtils.isEmpty(projectName)) {
            throw new IllegalArgumentException("projectName should not be empty");
        }
        String appVersion = "1.14.0.39";
        uploadConfig.appVersion = appVersion;
        if (TextUtils.isEmpty(appVersion)) {
            throw new IllegalArgumentException("appVersion should not be empty");
        }
        String buildSeqSec = BuildInfo.getBuildDate();
        if (TextUtils.isEmpty(buildSeqSec)) {
            throw new IllegalArgumentException("buildSeqSec should not be empty");
        }
        uploadConfig.buildSeq = buildSeqSec;
        // This is a second utdid lookup; a null or empty result aborts setup. Like the lookup
        // above, each call may log a changed utdid through RocketsServerLog.
        String utdId = UtdidHelper.getUtdid(context);
        if (TextUtils.isEmpty(utdId)) {
            throw new IllegalArgumentException("utdId should not be empty");
        }
        uploadConfig.utdid = utdId;
        // Four entries were put above, so the map is non-empty at this point.
        if (extraParams.isEmpty()) {
            throw new IllegalArgumentException("extraInfo should not be empty");
        }
        uploadConfig.extraParams = extraParams;
        if (uploadConfig.logConfig == null) {
            throw new IllegalArgumentException("ulogSetup should not be empty");
        } else {
            // This copies the 7 days set on the builder.
            uploadConfig.keepDays = uploadConfig.logConfig.keepDays;

            if (TextUtils.isEmpty(uploadConfig.projectName)) {
                throw new IllegalArgumentException("projectName should not be empty");
            } else if (TextUtils.isEmpty(uploadConfig.appVersion)) {
                throw new IllegalArgumentException("appVersion should not be empty");
            } else if (TextUtils.isEmpty(uploadConfig.buildSeq)) {
                throw new IllegalArgumentException("buildSeqSec should not be empty");
            } else if (TextUtils.isEmpty(uploadConfig.utdid)) {
                throw new IllegalArgumentException("utdId should not be empty");
            } else {
                // The uploader registered here is the one uploadLog later reads back through
                // ULogUploader.getInstance().
                ULogUploader.init(new ULogUploader(uploadConfig.context, uploadConfig.logConfig, uploadConfig.projectName,
                        uploadConfig.keepDays, uploadConfig.uploadUrl, uploadConfig.appVersion,
                        uploadConfig.buildSeq, uploadConfig.utdid, uploadConfig.extraParams));
            }
        }
    }

    @Override
    public void v(String tag, String msg) {
        LogInternal.v(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        LogInternal.i(tag, msg);
    }

    @Override
    public void i(String tag, String msg, Throwable throwable) {
        // The stack trace is joined to the message with four spaces, so the throwable lands in the
        // same info-level entry.
        LogInternal.i(tag, msg + "    " + Log.getStackTraceString(throwable));
    }

    @Override
    public void flushLog() {
        ULogSetup.getInstance();
        // Returns without waiting for the write; uploadLog uses flushLogAndWait instead, so the
        // files are complete before they are sent.
        ULogSetup.flush();
    }

    @Override
    public void flushLogAndWait() {
        ULogSetup.getInstance();
        ULogSetup.flushAndWait();
    }

    @Override
    public void uploadLog(String reason) {
        // Flush and wait first, so everything logged up to this call is on disk before the task
        // reads the files.
        flushLogAndWait();

        // The event name is built from the reason, for example reason "crash" gives
        // "debug_log_crash". It is sent before the upload is queued.
        StatReporter.uploadLogServer("log", "debug_log_" + reason, null);

        ULogUploader uploader = ULogUploader.getInstance();
        Date date = com.rallevo.uploader.util.DateUtil.now();

        // The remaining steps work directly on the client's fields: they build a task for log
        // "MAIN" dated now, then either report it as already running or list it and start it.
        UploadManager manager = uploader.client;
        ULogUploadCallback callback = manager.callbackRef.get();
        if (TextUtils.isEmpty("MAIN")) {
            LogInternal.e("ULog.UploadClient", "uploadULog, param should not be null.");
        } else {
            if (null == callback) {
                callback = manager.callbackRef.get();
            }

            if (TextUtils.isEmpty("MAIN")) {
                LogInternal
                        .e("ULog.UploadClient", "uploadULog, param should not be null.");
            } else {
                WeakReference<ULogUploadCallback> callbackRef;
                // A live callback is wrapped in a new WeakReference; otherwise the manager's own
                // reference is reused, and its referent may already be gone.
                if (null != callback) {
                    callbackRef = new WeakReference<>(callback);
                } else {
                    callbackRef = manager.callbackRef;
                }

                UploadTask task = new UploadTask(manager, "MAIN", date, callbackRef);

                task.listener = new TaskRemover(manager);

                // When manager.containsTask(task) is true, the new task is dropped. The callback, if still
                // alive, gets onTaskAlreadyRunning with the formatted date.
                if (manager.containsTask(task)) {
                    // The callback reference is read twice, so it can be cleared between the check
                    // and the call.
                    if (callbackRef.get() != null) {
                        (callbackRef.get()).onTaskAlreadyRunning("MAIN", com.rallevo.uploader.util.DateUtil.formatDay(date));
                    }
                } else {
                    // The task is listed in manager.tasks before it reaches the executor, so it is
                    // already listed when TaskRunnable runs.
                    synchronized (manager.tasks) {
                        manager.tasks.add(task);
                    }

                    manager.executor.execute(new TaskRunnable(manager, task));
                }
            }
        }
    }
}
