package com.elrinix.biubiu.base.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.biubiu.base.BuildInfo;
import com.elrinix.biubiu.base.UuidHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.utdid.UtdidHelper;
import com.elrinix.common.util.time.TimeFormatter;
import com.elrinix.common.util.net.URLUtil;
import com.uc.sdk.ulog.LogInternal;
import com.rallevo.uploader.a_2;
import com.rallevo.uploader.util.b;
import com.rallevo.uploader.callback.ULogUploadCallback;
import com.rallevo.uploader.client.UploadTask;
import com.rallevo.uploader.client.b$2;
import com.rallevo.uploader.client.b$3;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * IServerLog backed by ulog. The constructor configures local log files first and then the upload
 * client that reuses that setup.
 */
public final class UlogServerLog implements RocketsServerLog.IServerLog {

    public UlogServerLog(Context context) {
        com.uc.sdk.ulog.a.a_2 setupBuilder = new com.uc.sdk.ulog.a.a_2(context);
        setupBuilder.c = false;
        // 5 * 1024 * 1024 = 5,242,880 bytes. The check below rejects only zero or negative values.
        long maxFileSize = 5 * 1024 * 1024;
        if (maxFileSize <= 0) {
            throw new IllegalArgumentException("ulog maxFileSize must larger than 0");
        }
        setupBuilder.a = maxFileSize;
        // This value is carried into uploadConfig.g through ulogSetup.b_3 further down.
        setupBuilder.b_3 = 7;
        setupBuilder.d = true;
        com.uc.sdk.ulog.a ulogSetup = setupBuilder.a();
        com.uc.sdk.ulog.a.a(ulogSetup);

        LinkedHashMap<String, String> extraParams = new LinkedHashMap<>();
        // Formatted once when the logger is built, so every later upload carries the creation
        // time, not the upload time.
        String timeString = TimeFormatter.format("yyyy-MM-dd_HH:mm:ss");
        extraParams.put("time", timeString);
        extraParams.put("sessionId", UuidHelper.getUuid());
        extraParams.put("devices", URLUtil.encode(Build.MODEL));
        // This utdid goes into the extra params without a check. The emptiness check applies only
        // to the second lookup below.
        extraParams.put("utdid", UtdidHelper.getUtdid(context));
        a_2.a uploadConfig = new a_2.a(context);

        uploadConfig.i = ulogSetup;
        String proName = "Rockets";
        uploadConfig.b = proName;
        if (TextUtils.isEmpty(proName)) {
            throw new IllegalArgumentException("projectName should not be empty");
        }
        String appVersion = "1.14.0.39";
        uploadConfig.c = appVersion;
        if (TextUtils.isEmpty(appVersion)) {
            throw new IllegalArgumentException("appVersion should not be empty");
        }
        String buildSeqSec = BuildInfo.getBuildDate();
        if (TextUtils.isEmpty(buildSeqSec)) {
            throw new IllegalArgumentException("buildSeqSec should not be empty");
        }
        uploadConfig.d = buildSeqSec;
        String utdId = UtdidHelper.getUtdid(context);
        // An empty or null utdid throws out of the constructor, so RocketsServerLog.init fails and
        // the logger stays as it was before.
        if (TextUtils.isEmpty(utdId)) {
            throw new IllegalArgumentException("utdId should not be empty");
        }
        uploadConfig.e = utdId;
        if (extraParams.isEmpty()) {
            throw new IllegalArgumentException("extraInfo should not be empty");
        }
        uploadConfig.f = extraParams;
        if (uploadConfig.i == null) {
            throw new IllegalArgumentException("ulogSetup should not be empty");
        } else {
            uploadConfig.g = uploadConfig.i.b_3;

            if (TextUtils.isEmpty(uploadConfig.b)) {
                throw new IllegalArgumentException("projectName should not be empty");
            } else if (TextUtils.isEmpty(uploadConfig.c)) {
                throw new IllegalArgumentException("appVersion should not be empty");
            } else if (TextUtils.isEmpty(uploadConfig.d)) {
                throw new IllegalArgumentException("buildSeqSec should not be empty");
            } else if (TextUtils.isEmpty(uploadConfig.e)) {
                throw new IllegalArgumentException("utdId should not be empty");
            } else {
                // The uploader registered here is the one uploadLog later reads back through
                // a_2.a().
                a_2.a(new a_2(uploadConfig.a, uploadConfig.i, uploadConfig.b,
                        uploadConfig.g, uploadConfig.h, uploadConfig.c,
                        uploadConfig.d, uploadConfig.e, uploadConfig.f));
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
        // LogInternal.i takes only a message here, so the stack trace is appended to it after four
        // spaces.
        LogInternal.i(tag, msg + "    " + Log.getStackTraceString(throwable));
    }

    @Override
    public void flushLog() {
        com.uc.sdk.ulog.a.a();
        com.uc.sdk.ulog.a.c();
    }

    @Override
    public void flushLogAndWait() {
        com.uc.sdk.ulog.a.a();
        com.uc.sdk.ulog.a.d();
    }

    @Override
    public void uploadLog(String reason) {
        // Flushes through the waiting variant before the upload task is queued.
        flushLogAndWait();

        // The reason only names the stat event; for example, "crash" reports "debug_log_crash".
        StatReporter.uploadLogServer("log", "debug_log_" + reason, null);

        a_2 uploader = a_2.a();
        Date date = b.a();

        com.rallevo.uploader.client.b manager = uploader.a_4;
        // The callback is held weakly and may already be null.
        ULogUploadCallback callback = manager.m.get();
        if (TextUtils.isEmpty("MAIN")) {
            LogInternal.e("ULog.UploadClient", "uploadULog, param should not be null.");
        } else {
            if (null == callback) {
                callback = manager.m.get();
            }

            if (TextUtils.isEmpty("MAIN")) {
                LogInternal
                        .e("ULog.UploadClient", "uploadULog, param should not be null.");
            } else {
                WeakReference<ULogUploadCallback> callbackRef;
                if (null != callback) {
                    callbackRef = new WeakReference<>(callback);
                } else {
                    callbackRef = manager.m;
                }

                UploadTask task = new UploadTask(manager, "MAIN", date, callbackRef);

                task.a_4 = new b$2(manager);

                // When manager.a(task) is true, the new task is dropped. The callback, if still
                // alive, gets onTaskAlreadyRunning with the formatted date.
                if (manager.a(task)) {
                    if (callbackRef.get() != null) {
                        (callbackRef.get()).onTaskAlreadyRunning("MAIN", b.a(date));
                    }
                } else {
                    // The task is listed in manager.a_4 before it reaches the executor, so it is
                    // already listed when b$3 runs.
                    synchronized (manager.a_4) {
                        manager.a_4.add(task);
                    }

                    manager.l.execute(new b$3(manager, task));
                }
            }
        }
    }
}
