/*
 * Stand-in for the Facebook Android SDK 4.38 (facebook-login), a sign-in service client that is
 * not rebuilt here. No dialog is shown and nothing goes to Facebook: a login is answered, on the
 * main thread, through the FacebookCallback registered with registerCallback, by what a test set
 * beforehand:
 *   setTestLoginName(name)    success with an account for that name (user id and token derived
 *                             from the name, all requested permissions granted; it becomes the
 *                             current access token),
 *   setTestLoginCancel()      onCancel,
 *   setTestLoginError(msg)    onError(new FacebookException(msg)).
 * With nothing set a login fails with "Facebook login is not available".
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    private static final int OUTCOME_SUCCESS = 1;
    private static final int OUTCOME_CANCEL = 2;
    private static final int OUTCOME_ERROR = 3;

    private static volatile LoginManager instance;

    private static volatile int testOutcome = OUTCOME_ERROR;
    private static volatile String testName;
    private static volatile String testError = "Facebook login is not available";
    private static volatile String signedInName;

    private FacebookCallback<LoginResult> callback;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;

    LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /** Test hook: the next logins succeed with an account for this name. */
    public static void setTestLoginName(String name) {
        testName = name;
        testOutcome = OUTCOME_SUCCESS;
    }

    /** Test hook: the next logins are cancelled by the user. */
    public static void setTestLoginCancel() {
        testOutcome = OUTCOME_CANCEL;
    }

    /** Test hook: the next logins fail with this message. */
    public static void setTestLoginError(String message) {
        testError = message;
        testOutcome = OUTCOME_ERROR;
    }

    /** Name of the account signed in by the last successful login, null after logOut. */
    public static String getSignedInName() {
        return signedInName;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    public void logOut() {
        signedInName = null;
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final int outcome = testOutcome;
        final String name = testName;
        final String error = testError;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> cb = callback;
                if (outcome == OUTCOME_SUCCESS && name != null) {
                    String userId = String.valueOf(Math.abs((long) name.hashCode()) + 100000000000000L);
                    AccessToken token = new AccessToken("EAAstandin" + userId, null, userId, permissions,
                            null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null);
                    signedInName = name;
                    AccessToken.setCurrentAccessToken(token);
                    if (cb != null) {
                        cb.onSuccess(new LoginResult(token, new HashSet<String>(token.getPermissions()),
                                new HashSet<String>()));
                    }
                } else if (outcome == OUTCOME_CANCEL) {
                    if (cb != null) {
                        cb.onCancel();
                    }
                } else if (cb != null) {
                    cb.onError(new FacebookException(error));
                }
            }
        });
    }
}
