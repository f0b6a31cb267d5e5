/*
 * Tracks which activities are started in order to detect when the app moves to the foreground or
 * background. A started-activity count turns the first start into a foreground entry: the net
 * speed monitor starts and the timers reset. The stop that empties the count is a background
 * entry: the monitor stops and the time since the last foreground entry is reported. The last
 * resumed activity is stored weakly in CurrentActivityHolder, destroyed activities get
 * input-method leak cleanup, and an optional ILifecycleListener hears foreground, background and
 * first-creation events.
 */
package com.elrinix.biubiu;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elrinix.biubiu.base.performance.NetSpeedMonitor;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.util.ContextLeakFixer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This class helps you get the current activity of this app( which is in the status of resume ).
 */
public final class ApplicationLifecycleListener implements Application.ActivityLifecycleCallbacks {

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Both leak fixes run for every destroyed activity, not only the last one.
        ContextLeakFixer.fixInputMethodLeak(activity);
        ContextLeakFixer.fixLastServedViewLeak(activity);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // The test is <= 0 rather than == 0, so a count pushed negative still counts as a
        // foreground entry. Example: the count goes 0 to 1 and starts monitoring, while a second
        // start only moves it from 1 to 2.
        if (startedActivityCount <= 0) {
            NetSpeedMonitor.start();
            // Marks the foreground entry that reportBackgroundTime measures from.
            lastActivityTime = System.currentTimeMillis();
            StatReporter.lastReportTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onActivityStarted(activity);
            }
        }
        startedActivityCount++;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // The count is decremented before the check, so only the stop that takes it from 1 to 0
        // (or lower) runs the background handling.
        startedActivityCount--;
        if (startedActivityCount <= 0) {
            NetSpeedMonitor.stop();
            reportBackgroundTime();
            if (listener != null) {
                listener.onActivityStopped(activity);
            }
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // A weak reference, so the holder does not keep the activity alive; each resume overwrites
        // it with the latest activity.
        CurrentActivityHolder.getInstance().activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The flag is static, so the first-creation callback fires once per process, even if more
        // than one listener instance is registered.
        if (!firstActivityCreated) {
            if (listener != null) {
                listener.onActivityFirstCreated(activity);
            }
            firstActivityCreated = true;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public static interface ILifecycleListener {

        void onActivityStarted(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityFirstCreated(Activity activity);
    }

    /**
     * Shared with the static reportBackgroundTime and stays 0 until the first foreground entry.
     */
    private static long lastActivityTime = 0;
    private static boolean firstActivityCreated = false;
    private int startedActivityCount = 0;
    private ILifecycleListener listener;

    public static void reportBackgroundTime() {
        // Skips the report while no foreground entry has set lastActivityTime from its initial 0.
        if (lastActivityTime < 100) {
            return;
        }

        long elapsedMillis = System.currentTimeMillis() - lastActivityTime;
        // Example: 12500 ms elapsed gives apptm "12.5", reported as event "108" with background=1.
        float apptm = elapsedMillis / 1000.0f;

        Map<String, String> jsonStatData = new HashMap<>();
        jsonStatData.put("background", "1");
        jsonStatData.put("apptm", String.valueOf(apptm));
        StatReporter.reportEvent("108", jsonStatData);

        // Resets the start, so a later call measures from this report instead of the original
        // foreground entry.
        lastActivityTime = System.currentTimeMillis();
    }

    public ApplicationLifecycleListener(ILifecycleListener listener) {
        this.listener = listener;
    }
}
