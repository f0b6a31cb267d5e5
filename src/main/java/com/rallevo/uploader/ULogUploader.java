package com.rallevo.uploader;

import android.content.Context;
import android.text.TextUtils;

import com.uc.sdk.ulog.LogInternal;
import com.rallevo.uploader.util.PreferenceHelper;
import com.rallevo.uploader.client.UploadManager;

import java.util.Map;

/**
 * Holds one uploader for the whole process. init must run before getInstance, or getInstance
 * throws.
 */
public class ULogUploader {
    private final com.uc.sdk.ulog.a settings;
    public final UploadManager client;
    private static volatile ULogUploader instance;

    public ULogUploader(Context context, com.uc.sdk.ulog.a settings, String appKey, String signKey, String appVersion, String appChannel, String userId, String url, Map<String, String> extraParams) {
        this.client = new UploadManager(context, appKey, signKey, appVersion, appChannel, userId, url, extraParams);
        this.settings = settings;
    }

    /**
     * Only the first call has any effect. Later calls log an error, ignore their argument and
     * return the first instance.
     */
    public static ULogUploader init(ULogUploader uploader) {
        synchronized(ULogUploader.class) {
            if (instance == null) {
                com.uc.sdk.ulog.a settings = uploader.settings;
                // PreferenceHelper.prefs must be set here, before the pushed level and timestamps
                // are read through it.
                PreferenceHelper.prefs = com.alibaba.android.newsharedpreferences.a.a(settings.a, "ulog_flags");
                // -1 means no level has been pushed.
                int currentLevel = -1;
                if (PreferenceHelper.prefs != null && !TextUtils.isEmpty("ulog_push_level")) {
                    currentLevel = PreferenceHelper.prefs.getInt("ulog_push_level", -1);
                }

                // The remotely pushed log level only applies while it has not expired
                long startTsp = PreferenceHelper.getLong("ulog_push_level_tsp");
                long age = PreferenceHelper.getLong("ulog_push_level_age");
                // Seconds since the level was pushed. For example, a push 100 s ago with an age of
                // 3600 gives 100, which is still valid. A push in the same second gives 0 and is
                // not applied.
                long now = System.currentTimeMillis() / 1000L - startTsp;
                boolean tspEnable = now > 0L && now <= age;
                // If ulog is not set up yet, the pushed level is applied before the settings are
                // passed in. Otherwise only the level is applied again.
                if (!com.uc.sdk.ulog.a.b()) {
                    if (currentLevel != -1 && tspEnable) {
                        com.uc.sdk.ulog.a.a(currentLevel);
                    }
                    com.uc.sdk.ulog.a.a(settings);
                } else if (currentLevel != -1 && tspEnable) {
                    LogInternal.w("ULog.UploadSetup", "ulog sdk is already init, just set the remote log level to %d", currentLevel);
                    com.uc.sdk.ulog.a.a();
                    com.uc.sdk.ulog.a.a(currentLevel);
                }

                // Set even when ulog setup was skipped, so every later init is ignored.
                instance = uploader;
            } else {
                LogInternal.e("ULog.UploadSetup", "ulog uploader instance is already set. this invoking will be ignored");
            }

            return instance;
        }
    }

    /**
     * Not synchronized. The volatile field makes an instance published by init visible here.
     */
    public static ULogUploader getInstance() {
        if (instance == null) {
            throw new RuntimeException("you must init ULogUpload sdk first");
        } else {
            return instance;
        }
    }


    /**
     * Plain holder of upload settings. Only the context is required and checked.
     */
    public static final class UploadConfig {
        public final Context context;
        public String appKey;
        public String appSecret;
        public String appVersion;
        public String userId;
        public String channel;
        /**
         * Default upload endpoint, used unless callers set their own.
         */
        public String uploadUrl = "http://upload.example:8012/upload";
        public com.uc.sdk.ulog.a logConfig;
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
