package com.uc.processdaemon;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.elrinix.xlib.push.ResidentProcess;
import com.uc.processdaemon.daemon.friend.FriendDaemonService;
import com.uc.processdaemon.daemon.jobscheduler.JobDaemonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs in a sandbox of its own (its instrumentedPackages names a package that does not
 * exist), which stands for a new process: the daemon strategies keep their state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessDaemonTest {

    private static Intent nextStartedService(Application app, String action) throws Exception {
        return nextStartedService(app, action, 5000);
    }

    private static Intent nextStartedService(Application app, String action, long timeoutMs) throws Exception {
        for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; ) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The resident service as the system creates it for ResidentProcess.startProcessDaemon. */
    private static void startResidentProcess(Application app) throws Exception {
        ResidentProcess.startProcessDaemon(app);
        Intent start = nextStartedService(app, "com.uc.processdaemon.PULL");
        assertNotNull(start);
        Robolectric.buildService(ResidentProcess.class, start).create().startCommand(0, 1);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (long end = System.currentTimeMillis() + 5000; jobs.getPendingJob(20161210) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    @Test
    @Config(instrumentedPackages = "new.process.daemon.friend")
    public void daemonSchedulesItsJobAndAlarmAndAFriendIntentWakesTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startResidentProcess(app);

        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(20161210);
        assertNotNull("job not scheduled", job);
        assertEquals(new ComponentName(app, JobDaemonService.class), job.getService());
        assertTrue(job.isPeriodic() && job.isPersisted());
        assertEquals(60 * 60000L, job.getIntervalMillis());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull("alarm not set", alarm);
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(DaemonReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A friend app wakes this one.
        Intent friend = new Intent("com.uc.browser.intent.FRIEND").setClass(app, FriendDaemonService.class)
                .putExtra("source", "com.uc.browser");
        Robolectric.buildService(FriendDaemonService.class, friend).create().startCommand(0, 2);
        Intent pull = nextStartedService(app, "com.uc.processdaemon.PULL");
        assertNotNull("friend intent did not pull the process", pull);
        assertEquals(app.getPackageName(), pull.getPackage());
        assertEquals(4, pull.getIntExtra("type", 0));
        assertEquals("com.uc.browser", pull.getStringExtra("event"));
    }

    @Test
    @Config(instrumentedPackages = "new.process.daemon.pullfriends")
    public void storedFriendTargetsAreWokenAtMostOnceAnHour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startResidentProcess(app);
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.uc.browser";
        shadowOf(app.getPackageManager()).installPackage(browser);
        String settings = "{\"data\":[{\"type\":\"service\",\"pkg\":\"com.uc.browser\",\"class\":\"com.uc.browser.FriendService\","
                + "\"action\":\"com.uc.browser.intent.FRIEND\",\"extras\":[{\"k\":\"v\"}]},"
                + "{\"type\":\"service\",\"pkg\":\"com.not.installed\",\"class\":\"x.Y\",\"action\":\"a\"}]}";
        Robolectric.buildService(FriendDaemonService.class, new Intent("com.uc.action.push.bus.command")
                .putExtra("uc_settings", settings)).create().startCommand(0, 1);

        Robolectric.buildService(FriendDaemonService.class, new Intent("com.uc.action.pull.friend")).create().startCommand(0, 2);
        Intent woken = nextStartedService(app, "com.uc.browser.intent.FRIEND");
        assertNotNull("friend not woken", woken);
        assertEquals("com.uc.browser.FriendService", woken.getComponent().getClassName());
        assertEquals(app.getPackageName(), woken.getStringExtra("source"));
        assertEquals("v", woken.getStringExtra("k"));
        assertNull(nextStartedService(app, "a", 500));

        // A second pull within the hour wakes nobody.
        Robolectric.buildService(FriendDaemonService.class, new Intent("com.uc.action.pull.friend")).create().startCommand(0, 3);
        assertNull(nextStartedService(app, "com.uc.browser.intent.FRIEND", 1000));
    }
}
