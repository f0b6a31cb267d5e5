package com.elrinix.biubiu.features;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.elrinix.biubiu.base.route.RouteHelper;
import com.elrinix.biubiu.ugc.UgcTaskManager;
import com.elrinix.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens a screen the way the app does: a URL through RouteHelper.navigator from the application
 * context, then the activity the router started, built and set up by Robolectric.
 */
public final class RoutedScreen {
    private RoutedScreen() {
    }

    /**
     * The server stand-in with its seed state, once the application's start-up has made the router
     * ready and the UGC task list is loaded (as the home page's New tab has it loaded long before a
     * detail page opens; a list page that is its first user races with that load: see
     * BridgeLiveData.refresh, which posts the value it computed before).
     */
    public static StubServer server() throws Exception {
        StubServer server = StubServer.start();
        server.store().reset();
        server.clearRequests();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RouteHelper.isReady();
            }
        });
        UgcTaskManager.getInstance();
        settle(500);
        return server;
    }

    /** The intent the router started for url, or null. */
    public static Intent navigate(String url) {
        RouteHelper.navigator.navigate(url, RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity started for cls (other starts, such as permission requests, are skipped), or null. */
    public static Intent nextStarted(Class<? extends Activity> cls) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Runs the main looper (and lets background work go on) until condition holds; fails after 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Answers the runtime permission requests the activity makes, one after the other, the way the
     * system does for a user who grants each; returns the other activities started meanwhile.
     */
    public static List<Intent> grantRequestedPermissions(Activity activity) throws Exception {
        List<Intent> others = new ArrayList<>();
        for (boolean asked = true; asked; ) {
            settle(300);
            asked = false;
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                    others.add(i);
                    continue;
                }
                answerPermissions(activity, i, Collections.<String>emptyList());
                asked = true;
            }
        }
        return others;
    }

    /**
     * Answers one system permission dialog the way the system hands the answer back: each asked
     * permission is granted unless it is in denied. Returns the permissions asked.
     */
    public static String[] answerPermissions(Activity activity, Intent request, List<String> denied) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int k = 0; k < names.length; k++) {
            if (denied.contains(names[k])) {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names[k]);
                results[k] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[k]);
                results[k] = PackageManager.PERMISSION_GRANTED;
            }
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return names;
    }

    /** Runs the main looper for ms, letting background work go on. */
    public static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
