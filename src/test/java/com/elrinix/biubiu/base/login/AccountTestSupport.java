package com.elrinix.biubiu.base.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.base.route.RouteHelper;
import com.elrinix.stubserver.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the account, profile and settings tests: the server stand-in in its seed state,
 * a signed-in or signed-out AccountManager (a singleton that outlives one test), screens opened
 * by route the way the router starts them, and waiting for background work.
 */
public final class AccountTestSupport {
    private AccountTestSupport() {
    }

    /**
     * The server stand-in, back in its seed state, once the app's router takes URLs and its
     * deferred start-up work (toasts, upload queue; 3 s after start) has run.
     */
    public static StubServer server() throws Exception {
        // Home registers itself as the activity routes start from; one an earlier test left
        // undestroyed would take this test's routes.
        AppGlobals.setActivity(null);
        StubServer server = StubServer.start();
        server.store().reset();
        final long start = SystemClock.uptimeMillis();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RouteHelper.isReady() && SystemClock.uptimeMillis() - start > 3500;
            }
        }, 10000);
        server.clearRequests();
        return server;
    }

    public static void signOut() {
        AccountManager.getInstance().setCurrentAccount(null);
    }

    /** Signs in as this server user: the server gets a ticket for it, the app the account. */
    public static AccountEntity signIn(String userId, String name) throws Exception {
        String ticket = "st-test-" + userId;
        StubServer.start().store().putUser(new JSONObject().put("id", userId).put("name", name).put("ticket", ticket));
        AccountEntity account = new AccountEntity();
        account.setAccountId(userId);
        account.setName(name);
        account.setServiceTicket(ticket);
        account.setLoginStatus(AccountManager.LOGIN_SUCCESS);
        AccountManager.getInstance().saveAccount(account);
        return account;
    }

    /** Routes url and builds the activity the router started, or returns null when none was started. */
    public static Activity open(String url) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // started before this step
        }
        RouteHelper.navigator.navigate(url, RuntimeEnvironment.getApplication());
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Activity activity = start(intent);
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the router's own start of this screen
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps as a person does: the app's ClickThrottle drops taps within 800 ms of the last one. */
    public static void tap(View v) throws InterruptedException {
        Thread.sleep(850);
        v.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text the view with that id shows. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (and lets worker threads run) until done returns true; false after timeoutMs. */
    public static boolean waitFor(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
