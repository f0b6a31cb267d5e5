/*
 * Handles activity lifecycle callbacks with reporting and bookkeeping. The first-created callback
 * records the running version in app-start preferences and sets AppGlobals.counter. The started
 * callback resets the launcher red-dot state and starts background app-start work, and the stopped
 * callback clears image memory. Each stat upload that needs the security encoding is wrapped in a
 * RocketApplication.IInitWsgListener that reports only when isSuccess is true and then unregisters
 * itself, so these reports depend on AppInitializer.initWsgEncode calling notifyInitWsgDone. The
 * AppGlobals debug flag is set true on start and false on stop.
 */
package com.elrinix.biubiu;

import android.app.Activity;
import android.app.Application;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.shortcutbadger.ShortcutBadger;
import com.elrinix.biubiu.service.AlarmScheduler;
import com.elrinix.biubiu.service.bgprocess.BgProcessService;
import com.elrinix.biubiu.shortcut.ShortcutRedDot;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Listener for the application's Activity lifecycle.
 */
final class ActivityLifecycleHandler implements ApplicationLifecycleListener.ILifecycleListener {

    /**
     * Used only to reach the application context for the app-start preferences in
     * onActivityFirstCreated.
     */
    private final Application application;

    ActivityLifecycleHandler(Application application) {
        this.application = application;
    }

    @Override
    public final void onActivityFirstCreated(Activity activity) {
        // This listener is one-shot: the log upload waits for a successful security-encoding init,
        // and the listener unregisters itself inside onInitDone whatever the outcome.
        RocketApplication.getInstance()
                .registerInitWsgListener(new RocketApplication.IInitWsgListener() {
                    @Override
                    public final void onInitDone(boolean isSuccess) {
                        if (isSuccess) {
                            StatReporter.uploadLogServer("108", "1013", null);
                        }
                        RocketApplication.getInstance().unregisterInitWsgListener(this);
                    }
                });
        String versionNewStart = SharedPreferenceHelper
                .getAppStartHelper(application.getApplicationContext())
                .getString("version_new_start");
        // A missing marker sets counter to 2, and a marker that differs from the literal sets it
        // to 1; a matching marker leaves both counter and preferences untouched. For example, an
        // empty stored value gives 2 and an older string gives 1. Both branches write the literal
        // back, so the next launch on the same build takes neither branch.
        if (StringUtil.isEmpty(versionNewStart)) {
            AppGlobals.counter = 2;
            SharedPreferenceHelper.getAppStartHelper(application.getApplicationContext())
                    .putString("version_new_start", "1.14.0.39");
        } else if (!"1.14.0.39".equals(versionNewStart)) {
            AppGlobals.counter = 1;
            SharedPreferenceHelper.getAppStartHelper(application.getApplicationContext())
                    .putString("version_new_start", "1.14.0.39");
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        AppGlobals.setDebug(true);
        // Marks the app as foreground with background=0 and sends it through both reportEvent and
        // uploadLogServer; onActivityStopped sends background=1 through uploadLogServer only.
        RocketApplication.getInstance()
                .registerInitWsgListener(new RocketApplication.IInitWsgListener() {
                    @Override
                    public final void onInitDone(boolean isSuccess) {
                        if (isSuccess) {
                            final Map<String, String> map = new HashMap<String, String>();
                            map.put("background", "0");
                            StatReporter.reportEvent("108", map);
                            StatReporter.uploadLogServer("108", "1010", map);
                        }
                        RocketApplication.getInstance().unregisterInitWsgListener(this);
                    }
                });
        ThreadUtil.execute(0, new Runnable() {
            @Override
            public final void run() {
                // Read before the -1 is written below, so the removal stat carries the count that
                // was stored, or 0 if none was.
                final int redDotCount = SharedPreferenceHelper
                        .getSettingHelper(AppGlobals.getContext())
                        .getInt("shortcut_red_dot_numb", 0);
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("count", String.valueOf(redDotCount));
                StatReporter.reportFull("108", "1013",
                        "biu.appicon.redpoint.remove", null, params);
                SharedPreferenceHelper
                        .getSettingHelper(AppGlobals.getContext())
                        .putLong("last_show_shortcut_red_dot_time", System.currentTimeMillis());
                // Stores -1 as the red-dot count after the timestamp is saved. The pending show
                // alarm is then cancelled, the badge is set to 0 and the shortcut config is
                // refreshed.
                SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext())
                        .putInt("shortcut_red_dot_numb", -1);
                AlarmScheduler.cancelAlarm(AppGlobals.getContext(), "com.elrinix.biubiu.bgservice.action.show_shortcut_red_dot");
                ShortcutBadger.applyCount(AppGlobals.getContext(), 0);
                ShortcutRedDot.updateShortcutConfig();
                final int triggerCount = SharedPreferenceHelper
                        .getSettingHelper(AppGlobals.getContext())
                        .getInt("shortcut_red_dot_trigger_count", 0);
                // Reported only when positive and then reset to 0. A stored 3 is sent once as
                // count=3, and the next start skips this block.
                if (triggerCount > 0) {
                    final HashMap<String, String> params2 = new HashMap<String, String>();
                    params2.put("count", String.valueOf(triggerCount));
                    StatReporter
                            .reportFull("108", "1013",
                            "biu.appicon.redpoint.trigger", null, params2);
                    SharedPreferenceHelper
                            .getSettingHelper(AppGlobals.getContext())
                            .putInt("shortcut_red_dot_trigger_count", 0);
                }
                // Runs last in the task, after all red-dot preferences and the badge are updated.
                BgProcessService.startInBackground("com.elrinix.biubiu.bgservice.action.app_start", null);
            }
        });
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        AppGlobals.setDebug(false);
        FirstVvReporter.reportOnce("biu.home.app.background");
        ImageHelper.clearMemory();
        RocketApplication.getInstance()
                .registerInitWsgListener(new RocketApplication.IInitWsgListener() {
                    @Override
                    public final void onInitDone(boolean isSuccess) {
                        if (isSuccess) {
                            final Map<String, String> map = new HashMap<String, String>();
                            map.put("background", "1");
                            StatReporter.uploadLogServer("108", "1010", map);
                        }
                        RocketApplication.getInstance().unregisterInitWsgListener(this);
                    }
                });
    }
}
