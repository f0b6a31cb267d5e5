package com.elrinix.biubiu.media.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.AccountTestSupport;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.base.route.RouteHelper;
import com.elrinix.biubiu.base.util.ClickThrottle;
import com.elrinix.biubiu.features.RoutedScreen;
import com.elrinix.biubiu.media.video.utils.FastClickGuard;
import com.elrinix.biubiu.floatwindow.base.FloatWindowManager;
import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoRecordActivity;
import com.elrinix.biubiu.ugc.UgcTaskManager;
import com.elrinix.biubiu.ugc.UgcTaskUploadDispatcher;
import com.elrinix.biubiu.ugc.UgcUploadQueueManager;
import com.elrinix.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the create-and-publish tests: the server stand-in in its seed state once the
 * router takes URLs, screens built from the intents the app starts, the system permission dialog
 * answered, a signed-in account, and waiting for background work.
 */
public final class CreateFlow {
    private CreateFlow() {
    }

    public static StubServer server() throws Exception {
        // Each test's application stands for a new process, but the app's static state outlives
        // it: the upload queue, its dispatcher and task list, the float windows, the current
        // activity, the record screen's challenge and the account start empty again (before the
        // deferred start-up task fills the queue's handlers).
        ReflectionHelpers.setStaticField(UgcUploadQueueManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(UgcTaskUploadDispatcher.class, "sInstance", null);
        ReflectionHelpers.setStaticField(UgcTaskManager.class, "sInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getField(FloatWindowManager.getInstance(), "windows")).clear();
        AppGlobals.setActivity(null);
        BiuBiuVideoRecordActivity.sChallengeId = null;
        BiuBiuVideoRecordActivity.sChallengeIdTitle = null;
        ReflectionHelpers.callInstanceMethod(AccountManager.getInstance(), "setCurrentAccount",
                ReflectionHelpers.ClassParameter.from(AccountEntity.class, null));
        StubServer server = StubServer.start();
        server.store().reset();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RouteHelper.isReady();
            }
        });
        // The deferred start-up task sets up toasts and the upload handlers.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !UgcUploadQueueManager.getInstance().handlers.isEmpty();
            }
        });
        server.clearRequests();
        return server;
    }

    /** Signs in as this server user: the server knows the user and ticket, the app holds the account. */
    public static void signIn(String userId, String name) throws Exception {
        AccountTestSupport.signIn(userId, name);
        idle();
    }

    /**
     * Logs the account out (the app stores the session, and the next test's application would
     * restore it from there).
     */
    public static void signOut() throws Exception {
        if (AccountManager.getInstance().getCurrentAccount() != null) {
            AccountManager.getInstance().logout((platform, result, account) -> { });
            waitFor(() -> AccountManager.getInstance().getCurrentAccount() == null);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity the router starts for url (from the application context), built and set up. */
    public static <T extends Activity> T route(String url) throws Exception {
        RouteHelper.navigator.navigate(url, RuntimeEnvironment.getApplication());
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("nothing started for " + url, intent != null);
        return open(intent);
    }

    /** What answering the permission dialogs led to: the permissions asked for, in order, and what was started next. */
    public static final class Answered {
        public final List<String> asked = new ArrayList<>();
        public ShadowActivity.IntentForResult next;
    }

    /**
     * Answers each system permission dialog the activity opens, the way the system hands the
     * answer back (granted unless the permission is in denied), until it starts something else
     * or nothing more.
     */
    public static Answered answerPermissions(Activity activity, String... denied) throws Exception {
        Answered answered = new Answered();
        for (int i = 0; i < 10; i++) {
            idle();
            ShadowActivity.IntentForResult req = shadowOf(activity).getNextStartedActivityForResult();
            if (req == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(req.intent.getAction())) {
                answered.next = req;
                break;
            }
            answered.asked.addAll(Arrays.asList(RoutedScreen.answerPermissions(activity, req.intent, Arrays.asList(denied))));
        }
        idle();
        return answered;
    }

    /**
     * Taps view as a user would, a while after any tap before: the app's process-wide click
     * throttles (wall-clock based) take no tap of a test for a double tap.
     */
    public static void click(View view) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ClickThrottle.lastClickTime = 0;
        ReflectionHelpers.setStaticField(FastClickGuard.class, "lastClickTime", 0L);
        view.performClick();
        idle();
    }

    public static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (background work goes on meanwhile) until condition holds; fails after 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        RoutedScreen.waitFor(condition);
    }
}
