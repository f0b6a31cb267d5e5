/*
 * Keeps one process-wide ULogUploader, which owns an UploadManager for the ulog cache files and
 * starts the ulog SDK. The constructor only builds the manager. init publishes the first uploader
 * passed to it, and getInstance throws until that happens. init reads a remotely pushed log level
 * from the ulog_flags preferences and applies it only while its stored timestamp and age window
 * are still open. It applies the level before setting ulog up, or on an SDK that is already
 * running. UploadConfig gathers the caller's settings and rejects a null context.
 */
package com.rallevo.uploader;

import android.content.Context;
import android.text.TextUtils;

import com.uc.sdk.ulog.LogInternal;
import com.uc.sdk.ulog.ULogSetup;
import com.rallevo.uploader.util.PreferenceHelper;
import com.rallevo.uploader.client.UploadManager;

import java.util.Map;

public class ULogUploader {
    private final ULogSetup settings;
    public final UploadManager client;
    /**
     * volatile, so getInstance, which reads without the lock, sees the instance published inside
     * init.
     */
    private static volatile ULogUploader instance;

    public ULogUploader(Context context, ULogSetup settings, String projectName, int keepDays, String uploadUrl, String appVersion, String buildSeq, String utdid, Map<String, String> extraParams) {
        // Files are named projectName_utdid_appVersion_model_os_buildSeq_... and read from the ulog
        // cache dir. The manager's userId slot holds the URL the files are posted to.
        this.client = new UploadManager(context, projectName, settings.cacheDir, uploadUrl, utdid, appVersion, buildSeq, extraParams);
        this.settings = settings;
    }

    public static ULogUploader init(ULogUploader uploader) {
        // The class lock means concurrent init calls publish only one uploader; later calls log an
        // error and return the first uploader, not their own argument.
        synchronized(ULogUploader.class) {
            if (instance == null) {
                ULogSetup settings = uploader.settings;
                PreferenceHelper.prefs = com.alibaba.android.newsharedpreferences.SharedPreferencesManager.getSharedPreferences(settings.context, "ulog_flags");
                int currentLevel = -1;
                if (PreferenceHelper.prefs != null && !TextUtils.isEmpty("ulog_push_level")) {
                    currentLevel = PreferenceHelper.prefs.getInt("ulog_push_level", -1);
                }

                // The remotely pushed log level only applies while it has not expired
                long startTsp = PreferenceHelper.getLong("ulog_push_level_tsp");
                long age = PreferenceHelper.getLong("ulog_push_level_age");
                // Seconds elapsed since the push. Example: pushed at 1000 with age 600, a time of
                // 1300 gives 300, inside (0, 600], so the level applies; at 1700 the elapsed 700
                // is past the age and it does not.
                long now = System.currentTimeMillis() / 1000L - startTsp;
                boolean tspEnable = now > 0L && now <= age;
                if (!ULogSetup.isInitialized()) {
                    if (currentLevel != -1 && tspEnable) {
                        ULogSetup.setLogLevel(currentLevel);
                    }
                    ULogSetup.setup(settings);
                } else if (currentLevel != -1 && tspEnable) {
                    LogInternal.w("ULog.UploadSetup", "ulog sdk is already init, just set the remote log level to %d", currentLevel);
                    ULogSetup.getInstance();
                    ULogSetup.setLogLevel(currentLevel);
                }

                instance = uploader;
            } else {
                LogInternal.e("ULog.UploadSetup", "ulog uploader instance is already set. this invoking will be ignored");
            }

            return instance;
        }
    }

    public static ULogUploader getInstance() {
        if (instance == null) {
            throw new RuntimeException("you must init ULogUpload sdk first");
        } else {
            return instance;
        }
    }


    public static final class UploadConfig {
        public final Context context;
        public String projectName;
        public String buildSeq;
        public String appVersion;
        public String utdid;
        public int keepDays;
        public String uploadUrl = "http://upload.example:8012/upload";
        public ULogSetup logConfig;
        public Map<String, String> extraParams;

        public UploadConfig(Context context) {
            if (context == null) {
                throw new RuntimeException("ulog upload init, context is null");
            } else {
                this.context = context;
            }
        }
    }
}
