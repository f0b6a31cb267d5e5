package com.elrinix.biubiu;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.alibaba.android.multidex.MultiDexManager;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.base.login.db.AccountInfoDataSourceImpl;
import com.elrinix.biubiu.base.route.RouteHelper;
import com.elrinix.biubiu.cms.CmsRefreshScheduler;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.sigma.base.asytool.SimpleObserver;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.image.ImageManager;
import com.elrinix.xlib.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.elrinix.biubiu.features.RoutedScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RocketApplicationTest.CachedConfigApplication.class)
public class RocketApplicationTest {

    /**
     * RocketApplication on a device whose CMS cache already holds a key from an earlier run. Each
     * test's application stands for a new process, so the once-per-process CMS set-up is armed again.
     */
    public static class CachedConfigApplication extends RocketApplication {
        @Override
        public void onCreate() {
            getSharedPreferences("com_elrinix_xlib_config", MODE_PRIVATE).edit()
                    .putString("home_banner", "{\"id\":\"7\",\"type\":\"PERMANENT\",\"items\":[{\"title\":\"Summer memes\"}]}")
                    .commit();
            CmsRefreshScheduler.getInstance().enabled = false;
            super.onCreate();
        }
    }

    private static List<?> lifecycleCallbacks(Application app) {
        return ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
    }

    /** Starts a second RocketApplication in this JVM as the host would in a process of that name. */
    private static RocketApplication startProcess(String processName) {
        Application first = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = processName;
        shadowOf((ActivityManager) first.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        RocketApplication app = new RocketApplication();
        app.attachBaseContext(first.getBaseContext());
        app.onCreate();
        return app;
    }

    @Test
    public void mainProcessRunsTheWholeSetup() throws Exception {
        final RocketApplication app = (RocketApplication) RuntimeEnvironment.getApplication();
        assertSame(app, RocketApplication.getInstance());

        // Config from the cache, the lifecycle trackers, push and the image loader are set up.
        waitFor(() -> "Summer memes".equals(CmsRemoteConfig.getInstance().getResult("home_banner").getValue("title")));
        assertEquals(2, lifecycleCallbacks(app).size());
        assertNotNull(PushManager.getInstance().eventCallback);
        assertSame(app.getApplicationContext(), ImageManager.InstanceHolder.getInstance().context);

        // The delayed start-up tasks run: one second in, routes are no longer queued.
        waitFor(RouteHelper::isReady);
        assertTrue(app.isWsgInitSuccess());
    }

    @Test
    public void secondStartRestoresTheLoggedInAccountFromTheDb() throws Exception {
        AccountEntity out = new AccountEntity();
        out.setAccountId("u1");
        out.setLoginStatus(AccountManager.LOGOUT_SUCCESS);
        AccountEntity in = new AccountEntity();
        in.setAccountId("u2");
        in.setName("Biu fan");
        in.setServiceTicket("ticket-2");
        in.setLoginStatus(AccountManager.LOGIN_SUCCESS);
        for (AccountEntity entity : new AccountEntity[]{out, in}) {
            final CountDownLatch saved = new CountDownLatch(1);
            AsyTask<Void> task = AccountInfoDataSourceImpl.getInstance().insertOrUpdateAccount(entity);
            task.observer = new SimpleObserver<Void>() {
                @Override
                public void onResult(Void v) {
                    saved.countDown();
                }

                @Override
                public void onError(Throwable throwable) {
                }
            };
            task.start();
            assertTrue(saved.await(5, TimeUnit.SECONDS));
        }

        startProcess(RuntimeEnvironment.getApplication().getPackageName());
        waitFor(() -> AccountManager.getInstance().getCurrentAccount() != null);
        assertEquals("u2", AccountManager.getInstance().getAccountId());
        assertEquals("ticket-2", AccountManager.getInstance().getServerTicket());
        assertTrue(AccountManager.getInstance().isLogined());
    }

    @Test
    public void channelProcessGetsTheReducedSetupAndDexWelcomeNone() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertFalse(AppInitializer.isNotMainProcess(RuntimeEnvironment.getApplication()));

        ImageManager.InstanceHolder.getInstance().context = null;
        RocketApplication channel = startProcess(pkg + ":channel");
        assertTrue(AppInitializer.isNotMainProcess(channel));
        assertSame(channel, RocketApplication.getInstance());
        assertSame(channel.getApplicationContext(), ImageManager.InstanceHolder.getInstance().context);
        assertTrue(lifecycleCallbacks(channel).isEmpty());

        ImageManager.InstanceHolder.getInstance().context = null;
        RocketApplication welcome = startProcess(pkg + ":dexwelcome");
        assertNull(ImageManager.InstanceHolder.getInstance().context);
        assertTrue(lifecycleCallbacks(welcome).isEmpty());
    }

    @Test
    public void attachBaseContextLeavesDexLoadingToTheVm() {
        // This VM (API 35, ART) loads every dex itself, so start-up neither installs dexes
        // nor opens the loading screen.
        Application app = RuntimeEnvironment.getApplication();
        assertNull(MultiDexManager.callback);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(MultiDexManager.isDexInstalling(app));

        // Where the VM needs it, the first start of an install or update raises the flag that
        // the loading screen waits on; later starts of the same install do not.
        assertTrue(MultiDexManager.isFirstOrReplaceInstall(app));
        assertTrue(MultiDexManager.isDexInstalling(app));
        MultiDexManager.setDexInstalling(app, false);
        assertFalse(MultiDexManager.isFirstOrReplaceInstall(app));
    }
}
