package com.elrinix.biubiu.features.homepage;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.base.route.RouteHelper;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.features.base.card.CardDataSourceManager;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.biubiu.features.base.card.datasource.TabCache;
import com.elrinix.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the Home, feed and video page tests share: the server stand-in in its seed state, a feed
 * the app has not loaded yet, the app's clock moved on while its worker threads run, a cold start
 * through the launcher activity, screens opened the way the router opens them, and the texts a
 * screen shows.
 */
public final class HomeSteps {
    private HomeSteps() {
    }

    /**
     * The server stand-in in its seed state, and the app as on a first start: no feed cards or
     * settings (guides seen, pop-ups shown, switches) kept from an earlier test in this process,
     * nobody signed in, its deferred start-up work (toasts among it, 3 s after start) done. Frames come as the clock moves, so a guide's endless
     * animation does not keep idling from ending.
     */
    public static StubServer server() throws Exception {
        ShadowChoreographer.setPaused(true);
        StubServer server = StubServer.start();
        server.store().reset();
        // The card store is a database, which the app only touches off the main thread.
        Thread clear = new Thread(new Runnable() {
            @Override
            public void run() {
                for (CardDataSourceType type : new CardDataSourceType[]{CardDataSourceType.HOME_TAB_BIU, CardDataSourceType.HOME_TAB_NEW}) {
                    ICardDataSource source = CardDataSourceManager.getInstance().getDataSource(type);
                    if (source != null) {
                        source.cleanUp();
                    }
                }
            }
        });
        clear.start();
        clear.join();
        TabCache.getInstance().clear();
        SharedPreferenceHelper.getSettingHelper(RuntimeEnvironment.getApplication()).preferences.edit().clear().commit();
        SharedPreferenceHelper.getCmsConfigHelper(RuntimeEnvironment.getApplication()).preferences.edit().clear().commit();
        signIn(null, null);
        final long start = SystemClock.uptimeMillis();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RouteHelper.isReady() && SystemClock.uptimeMillis() - start > 3500;
            }
        });
        server.clearRequests();
        return server;
    }

    /** Signs this server user in (null: signs out), as a finished login leaves the account. */
    public static void signIn(String userId, String name) {
        AccountEntity account = new AccountEntity();
        account.setAccountId(userId == null ? "" : userId);
        account.setName(name);
        account.setServiceTicket(userId == null ? null : "st-" + userId);
        account.setLoginStatus(userId == null ? AccountManager.LOGOUT_SUCCESS : AccountManager.LOGIN_SUCCESS);
        AccountManager.getInstance().saveAccount(account);
    }

    /** Moves the app's clock on by ms, 100 ms a step, giving worker threads time between steps. */
    public static void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the app until condition holds; fails after 30 s of its clock. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 300);
            run(100);
        }
    }

    /** The launcher activity, run until it starts Home; returns the intent it started Home with. */
    public static Intent splashToHome() throws Exception {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent[] home = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                home[0] = shadowOf(splash.get()).getNextStartedActivity();
                return home[0] != null;
            }
        });
        splash.pause().stop().destroy();
        return home[0];
    }

    /** Builds the activity an intent names, as the system does, and gives its window focus. */
    @SuppressWarnings("unchecked")
    public static <T extends android.app.Activity> ActivityController<T> open(Intent intent) throws Exception {
        assertNotNull("no activity started", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        run(100);
        return c.windowFocusChanged(true);
    }

    /** Opens url through the app's router from the application, and builds the activity it started. */
    public static <T extends android.app.Activity> ActivityController<T> route(String url) throws Exception {
        RouteHelper.navigator.navigate(url, RuntimeEnvironment.getApplication());
        run(100);
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The fragment of this class that the activity's fragment manager holds. */
    public static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** The texts of the TextViews under v that are shown, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The first view under v, in layout order, that carries this tag under this key, or null. */
    public static View withTag(View v, int key) {
        if (v.getTag(key) != null) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withTag(((ViewGroup) v).getChildAt(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
