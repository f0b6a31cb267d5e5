package com.elrinix.biubiu.shortcut;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.elrinix.biubiu.ThirdNotifyClickedActivity;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.service.bgprocess.BgProcessService;
import com.elrinix.biubiu.service.bgprocess.BgServiceActionDef;
import com.elrinix.stubserver.StubServer;
import com.elrinix.xlib.cms.CmsRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher-icon red dot, on a launcher whose badger takes a broadcast (ADW), with the
 * interval and maximum from the CMS key shortcut_red_dot_config on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutRedDotTest {
    private static final String BADGE = "org.adw.launcher.counter.SEND";
    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        server.store().reset();
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "org.adw.launcher";
        home.activityInfo.name = "org.adw.launcher.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Serves the config and lets the app's CMS fetch it. */
    private void serveConfig(String enable, String minutes, String max) throws Exception {
        JSONObject item = new JSONObject().put("shortcut_red_dot_enable", enable)
                .put("shortcut_show_time_interval", minutes).put("shortcut_max_show_numb", max);
        server.store().putCms("shortcut_red_dot_config", new JSONObject().put("items", new JSONArray().put(item)));
        CmsRemoteConfig.getInstance().refresh();
        for (int i = 0; i < 200 && !max.equals(CmsRemoteConfig.getInstance().getResult("shortcut_red_dot_config")
                .getValue("shortcut_max_show_numb")); i++) {
            Thread.sleep(25);
        }
        // The CMS update also runs the config listener; what it starts is dropped.
        Thread.sleep(100);
        idle();
        while (shadowOf(app).getNextStartedService() != null) {
            idle();
        }
    }

    /** The next service start with this action, skipping others. */
    private Intent startedService(String action) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null && action.equals(intent.getAction())) {
                return intent;
            }
            if (intent == null) {
                Thread.sleep(25);
            }
        }
        return null;
    }

    private List<Integer> badgeCounts() {
        List<Integer> counts = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (BADGE.equals(intent.getAction())) {
                counts.add(intent.getIntExtra("COUNT", -1));
            }
        }
        return counts;
    }

    /** The clock the service reads is the wall clock: the last show is moved one interval back. */
    private void oneIntervalPassed(long interval) {
        SharedPreferenceHelper.getSettingHelper(app).putLong("last_show_shortcut_red_dot_time",
                System.currentTimeMillis() - interval);
    }

    private ShadowAlarmManager.ScheduledAlarm alarmAfterConfig() throws Exception {
        ShortcutRedDot.updateShortcutConfig();
        Intent start = startedService(BgServiceActionDef.ACTION_START_SHORTCUT_RED_DOT_ALRM);
        assertNotNull(start);
        Robolectric.buildService(BgProcessService.class, start).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    @Test
    public void eachAlarmRaisesTheBadgeByOneUpToTheMaximumAndAppStartResetsIt() throws Exception {
        serveConfig("true", "60", "6");
        // App start (the first activity) clears the badge and sets up the alarm from the config.
        Robolectric.buildActivity(ThirdNotifyClickedActivity.class).setup();
        Intent appStart = startedService(BgServiceActionDef.ACTION_APP_START);
        assertNotNull(appStart);
        assertEquals(0, (int) badgeCounts().get(0));

        ShadowAlarmManager.ScheduledAlarm alarm = alarmAfterConfig();
        assertEquals(60 * 60 * 1000L, alarm.interval);
        Intent show = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BgServiceActionDef.ACTION_SHOW_SHORTCUT_RED_DOT, show.getAction());

        ServiceController<BgProcessService> service = Robolectric.buildService(BgProcessService.class, show).create();
        for (int i = 0; i < 7; i++) {
            oneIntervalPassed(alarm.interval);
            service.withIntent(show).startCommand(0, i + 2);
        }
        List<Integer> counts = badgeCounts().subList(1, badgeCounts().size());
        assertEquals(7, counts.size());
        assertTrue(counts.toString(), counts.get(0) >= 2 && counts.get(0) <= 5);
        for (int i = 1; i < counts.size(); i++) {
            assertEquals(counts.toString(), Math.min(counts.get(i - 1) + 1, 6), (int) counts.get(i));
        }

        // The next app start resets the count: the following alarm starts low again.
        service.withIntent(appStart).startCommand(0, 20);
        oneIntervalPassed(alarm.interval);
        service.withIntent(show).startCommand(0, 21);
        List<Integer> after = badgeCounts();
        assertTrue(after.toString(), after.get(after.size() - 1) <= 5);
    }

    @Test
    public void theIntervalHasAHalfHourFloorAndDefaultsToTwelveHoursAndNineWhileOffStopsIt() throws Exception {
        serveConfig("true", "10", "4");
        assertEquals(30 * 60 * 1000L, alarmAfterConfig().interval);

        serveConfig("true", "", "");
        ShadowAlarmManager.ScheduledAlarm alarm = alarmAfterConfig();
        assertEquals(12 * 60 * 60 * 1000L, alarm.interval);
        assertEquals(9, shadowOf(alarm.operation).getSavedIntent().getIntExtra("shortcut_max_show_numb", 0));

        serveConfig("false", "60", "6");
        ShortcutRedDot.updateShortcutConfig();
        idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            assertTrue(!BgServiceActionDef.ACTION_START_SHORTCUT_RED_DOT_ALRM.equals(intent.getAction()));
        }
    }
}
