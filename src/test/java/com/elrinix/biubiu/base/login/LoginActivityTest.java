package com.elrinix.biubiu.base.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.common.util.os.PackageUtil;
import com.elrinix.stubserver.StubServer;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.elrinix.biubiu.base.login.AccountTestSupport.open;
import static com.elrinix.biubiu.base.login.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.server();
        AccountTestSupport.signOut();
    }

    /** The Facebook login of the stand-in, then the server login; the account is stored and the screen returns isSuccess. */
    @Test
    public void facebookLoginSignsInOnTheServerAndReturnsSuccess() throws Exception {
        LoginManager.setTestLoginName("Riya Kapoor");
        final Activity login = open("login_main?spm=biu.home.0.0");
        assertTrue(login instanceof LoginActivity);

        login.findViewById(R.id.fb_login).performClick();

        assertTrue(waitFor(() -> login.isFinishing(), 10000));
        Intent result = shadowOf(login).getResultIntent();
        assertTrue(result.getBooleanExtra(LoginActivity.IS_SUCCESS, false));
        AccountEntity account = AccountManager.getInstance().getCurrentAccount();
        assertTrue(AccountManager.getInstance().isLogined());
        assertEquals("Riya Kapoor", account.getName());
        assertNotNull(account.getServiceTicket());
        assertEquals(1, server.requests("/api/v1/login").size());
    }

    /** Google sign-in needs the Play Store and Play services; then a cancel stores nothing and a sign-in logs in. */
    @Test
    public void googleSignInNeedsPlayServicesThenLogsIn() throws Exception {
        final Activity login = open("login_main?spm=biu.home.0.0");
        login.findViewById(R.id.google_login).performClick();
        AccountTestSupport.idle();
        assertEquals(login.getString(R.string.no_google_service_tips), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivityForResult());

        for (String pkg : new String[]{LoginActivity.GOOGLE_PLAY_STORE_PACKAGE, LoginActivity.GOOGLE_PLAY_SERVICES_PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        }
        assertTrue(waitFor(() -> PackageUtil.isInstalled(LoginActivity.GOOGLE_PLAY_SERVICES_PACKAGE), 5000));
        Auth.setTestSignInCancel();
        login.findViewById(R.id.google_login).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        AccountTestSupport.idle();
        assertFalse(AccountManager.getInstance().isLogined());
        assertFalse(login.isFinishing());

        Auth.setTestSignInName("Dev Malhotra");
        login.findViewById(R.id.google_login).performClick();
        signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertTrue(waitFor(() -> login.isFinishing(), 10000));
        assertEquals("Dev Malhotra", AccountManager.getInstance().getCurrentAccount().getName());
    }

    /** A stored session is only verified with the server: a valid ticket returns at once, an unknown one is reported expired. */
    @Test
    public void storedSessionIsVerifiedNotLoggedInAgain() throws Exception {
        AccountTestSupport.signIn("u100", "Asha Rao");
        final Activity first = open("login_main?spm=biu.home.0.0");
        first.findViewById(R.id.fb_login).performClick();
        assertTrue(waitFor(() -> first.isFinishing(), 10000));
        assertTrue(shadowOf(first).getResultIntent().getBooleanExtra(LoginActivity.IS_SUCCESS, false));

        AccountManager.getInstance().getCurrentAccount().setServiceTicket("st-revoked");
        final Activity second = open("login_main?spm=biu.home.0.0");
        second.findViewById(R.id.fb_login).performClick();
        final String expired = second.getString(R.string.login_has_expired);
        assertTrue(waitFor(() -> expired.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(second.isFinishing());
        assertEquals(2, server.requests("/api/v1/verifyServiceTicket").size());
        assertEquals(0, server.requests("/api/v1/login").size());
    }
}
