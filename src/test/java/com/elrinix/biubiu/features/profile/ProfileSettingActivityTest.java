package com.elrinix.biubiu.features.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.EnvConfig;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.AccountTestSupport;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.biubiu.ugc.UgcUploadQueueManager;
import com.elrinix.biubiu.ugc.core.UgcUploadState;
import com.elrinix.biubiu.webview.CommonWebActivity;
import com.elrinix.stubserver.StubServer;
import com.elrinix.xlib.image.ImageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static com.elrinix.biubiu.base.login.AccountTestSupport.open;
import static com.elrinix.biubiu.base.login.AccountTestSupport.text;
import static com.elrinix.biubiu.base.login.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.server();
        AccountTestSupport.signOut();
    }

    /** The image cache size is shown and cleared; the legal pages open in the web page. */
    @Test
    public void showsAndClearsTheCacheAndOpensTheLegalPages() throws Exception {
        File dir = new File(ImageManager.getCacheFilePath(RuntimeEnvironment.getApplication()));
        dir.mkdirs();
        final File cached = new File(dir, "cached.0");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024 / 2]);
        }
        final Activity settings = open("profile_setting");
        assertEquals(View.GONE, settings.findViewById(R.id.setting_logout).getVisibility());
        assertTrue(waitFor(() -> "1.50M".equals(text(settings, R.id.count_clear_cache)), 5000));

        settings.findViewById(R.id.setting_clear_cache).performClick();
        assertTrue(waitFor(() -> "0M".equals(text(settings, R.id.count_clear_cache)) && !cached.exists(), 5000));

        settings.findViewById(R.id.privacy_policy).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("privacy_policy", page.getBundleExtra("router_extra").getString("path"));
        settings.findViewById(R.id.terms_of_use).performClick();
        page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("user_agree", page.getBundleExtra("router_extra").getString("path"));
    }

    /** Three taps on the version offer the server switch, which flips release/develop and asks to restart. */
    @Test
    public void threeTapsOnTheVersionOfferTheEnvironmentSwitch() throws Exception {
        Activity settings = open("profile_setting");
        View version = settings.findViewById(R.id.setting_version);
        version.performClick();
        version.performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.setting_debug).getVisibility());
        version.performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_debug).getVisibility());
        assertEquals("Server environment(release)", text(settings, R.id.debug_server));

        settings.findViewById(R.id.setting_debug).performClick();
        assertEquals("develop", EnvConfig.getEnvMode());
        assertEquals("Server environment(develop)", text(settings, R.id.debug_server));
        AlertDialog restart = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        restart.dismiss();
    }

    /** Signing out is refused while an upload runs; then the server session ends, the account is cleared and Home opens. */
    @Test
    public void signOutIsRefusedDuringAnUploadThenEndsTheSession() throws Exception {
        AccountTestSupport.signIn("u100", "Asha Rao");
        Activity settings = open("profile_setting");
        View logout = settings.findViewById(R.id.setting_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        Field state = UgcUploadQueueManager.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(UgcUploadQueueManager.getInstance(), UgcUploadState.RUNNING);
        try {
            logout.performClick();
            AccountTestSupport.idle();
            assertEquals(settings.getString(R.string.ugc_hint_for_uploading_log_out), ShadowToast.getTextOfLatestToast());
            assertTrue(AccountManager.getInstance().isLogined());
        } finally {
            state.set(UgcUploadQueueManager.getInstance(), UgcUploadState.INIT);
        }

        Thread.sleep(450);
        logout.performClick();
        assertTrue(waitFor(() -> AccountManager.getInstance().getCurrentAccount() == null, 10000));
        assertFalse(AccountManager.getInstance().isLogined());
        assertTrue(server.bodies("/api/v1/logout").get(0).contains("\"u100\""));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
