/*
 * Stand-in for Google Play services auth 16 (play-services-auth), a sign-in service client that
 * is not rebuilt here. getSignInIntent gives an intent with the Play services sign-in action; the
 * host starts it for a result and hands the returned intent to getSignInResultFromIntent, which
 * answers with what a test set beforehand:
 *   setTestSignInName(name)     success with an account for that name (id, id token and e-mail
 *                               derived from the name),
 *   setTestSignInCancel()       status 12501 (SIGN_IN_CANCELLED),
 *   setTestSignInError(code)    that status code.
 * With nothing set a sign-in fails with status 17 (API_NOT_CONNECTED). A null intent gives null.
 * signOut succeeds at once.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new SignInApi();

    private static volatile String testName;
    private static volatile int testStatus = 17;
    private static final Map<String, String> issuedIdTokens = new ConcurrentHashMap<>();

    private Auth() {
    }

    /** Test hook: the next sign-ins succeed with an account for this name. */
    public static void setTestSignInName(String name) {
        testName = name;
        testStatus = 0;
    }

    /** Test hook: the next sign-ins are cancelled by the user. */
    public static void setTestSignInCancel() {
        testStatus = 12501;
    }

    /** Test hook: the next sign-ins fail with this status code. */
    public static void setTestSignInError(int statusCode) {
        testStatus = statusCode;
    }

    /** The account name an id token given out here stands for (what a server reads from the token), or null. */
    public static String getNameForIdToken(String idToken) {
        return idToken == null ? null : issuedIdTokens.get(idToken);
    }

    private static final class SignInApi implements GoogleSignInApi {

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            String name = testName;
            int status = testStatus;
            if (status != 0 || name == null) {
                return new GoogleSignInResult(null, new Status(status != 0 ? status : 17));
            }
            String id = String.valueOf(Math.abs((long) name.hashCode()) + 100000000000000000L);
            String email = name.toLowerCase().replaceAll("[^a-z0-9]", ".") + "@gmail.com";
            GoogleSignInAccount account = new GoogleSignInAccount(id, "eyJstandin." + id, email, name, null);
            issuedIdTokens.put(account.getIdToken(), name);
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }
    }
}
