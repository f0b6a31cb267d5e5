/*
 * Singleton that drives periodic upload of stored logs on its own HandlerThread: schedule posts
 * uploadTask either at once or after the configured auto-upload period, and the upload callback
 * re-posts it after each round. failCount and uploading are static state shared with the task and
 * callback; the callback stops scheduling after more than 10 failed rounds outside the main
 * process, and a preference change reported here resets the count and restarts the cycle.
 */
package com.uc.lux.logserver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class BackflowManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * the singleton instance
     */
    private static BackflowManager instance;
    /**
     * failed log upload count
     */
    static AtomicInteger failCount = new AtomicInteger(0);
    /**
     * check the status of upload
     */
    static boolean uploading = false;

    /**
     * the context of application
     */
    Context context;
    /**
     * configuration
     */
    ILuxLogserverConfig config;
    /**
     * back flow data manager
     */
    BackflowUploader dataManager;
    /**
     * handler
     */
    Handler handler;
    /**
     * task
     */
    Runnable uploadTask = new BackflowUploadTask(this);
    /**
     * upload callback
     */
    StatCallBack callback = new UploadCallback(this);
    /**
     * the handle thread
     */
    private HandlerThread thread = new HandlerThread("BackflowManager");

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (TextUtils.isEmpty(key)) return;
        int cnt = failCount.get();
        new StringBuilder("onSharedPreferenceChanged key: ").append(key).append(", cnt: ").append(cnt);
        // Any reported change resets the count; if it had passed 10, scheduling had been
        // cancelled, so a delayed round is restarted.
        failCount.set(0);
        if (cnt > 10) {//retry now
            instance.schedule(true);
        }

    }

    /**
     * The thread must be started before getLooper() can return its looper for the handler.
     */
    private BackflowManager() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * get the instance of BackflowManager
     */
    public static BackflowManager getInstance() {
        if (instance == null) {
            synchronized (BackflowManager.class) {
                if (instance == null) {
                    instance = new BackflowManager();
                }
            }
        }
        return instance;
    }

    public final void schedule(boolean isDelay) {
        // Removing first keeps at most one pending post of the task on the handler.
        handler.removeCallbacks(uploadTask);
        if (isDelay) {
            handler.postDelayed(uploadTask, config.getAutoUploadPeriod());
        } else {
            handler.post(uploadTask);
        }
    }

    public final void cancel() {
        handler.removeCallbacks(uploadTask);
    }

}
