/*
 * Signs users in and out with Google through a GoogleApiClient and keeps the resulting account
 * data and id token for later commands. processCommand starts the sign-in activity. Its result
 * comes back through handleCommand, which builds the result arrays, saves the id token in shared
 * preferences and passes the outcome to notifyCallBacks. Every preferences lookup falls back to
 * the context's private OPEN_SDK preferences whenever needInfo returns none.
 */
package com.elrinix.xlib.openlogin.thirdplatform.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.elrinix.xlib.openlogin.interf.ICommandCallBack;
import com.elrinix.xlib.openlogin.interf.INeedInfo;
import com.elrinix.xlib.openlogin.thirdplatform.config.PlatformInfo;
import com.elrinix.xlib.openlogin.util.LoginConstants;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Login processor for the Google platform. Work that needs apiClient runs at once when
 * isConnected() is true. Otherwise it is queued in pendingTasks and run by whichever connection callback fires
 * next.
 */
public final class GoogleLoginPlatform extends BaseCommandProcessor {
    /**
     * Built and connected in the constructor. Commands 4 and 20 and the sign-in handler use it.
     */
    GoogleApiClient apiClient;
    INeedInfo needInfo;
    /**
     * Runnables waiting for a connection callback. Each callback drains all of them in FIFO order.
     */
    private Queue<Runnable> pendingTasks;
    /**
     * Full account data of the last successful sign-in, returned by command 6. It is null before
     * any sign-in and emptied by a failed one.
     */
    private SparseArray<Object> loginResult;

    /**
     * needInfo must supply the server client id, because the id token is requested for that id.
     */
    protected GoogleLoginPlatform(PlatformInfo info, Context context, INeedInfo iNeedInfo) {
        super(info);
        this.needInfo = iNeedInfo;
        // Sign-in options bound to the app's server client id
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        String googleServerClientId = this.needInfo.getGoogleServerClientId();
        // requestIdToken makes the signed-in account carry the id token that handleCommand saves
        // and reports.
        builder.requestIdToken(googleServerClientId);
        GoogleSignInOptions gso = builder.requestEmail().requestProfile().build();
        // Queued tasks run as soon as the connection state is known, whatever it is
        this.apiClient = new GoogleApiClient.Builder(context.getApplicationContext()).addApi(Auth.GOOGLE_SIGN_IN_API, gso).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public final void onConnected(@Nullable Bundle bundle) {
                while (!GoogleLoginPlatform.this.pendingTasks.isEmpty()) {
                    ((Runnable) GoogleLoginPlatform.this.pendingTasks.poll()).run();
                }
            }

            @Override
            public final void onConnectionSuspended(int i) {
                while (!GoogleLoginPlatform.this.pendingTasks.isEmpty()) {
                    ((Runnable) GoogleLoginPlatform.this.pendingTasks.poll()).run();
                }
            }
        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                while (!GoogleLoginPlatform.this.pendingTasks.isEmpty()) {
                    ((Runnable) GoogleLoginPlatform.this.pendingTasks.poll()).run();
                }
            }
        }).build();
        // The queue is created before connect(), so a connection callback always finds it
        // non-null.
        this.pendingTasks = new ArrayDeque();
        this.apiClient.connect();
    }

    @Override
    public final Object processCommand(final Context context, int id, Object extra, ICommandCallBack callback) {
        if (id == 3) {
            // Sign-in needs an Activity to receive the result. Any other context gets an immediate
            // callback with result code 5, and no activity is started.
            if ((context instanceof Activity) && ((Activity) context) != null) {
                // The callback is registered before the activity starts, so it is in place when
                // handleCommand reports the result.
                registerCallBack(id, callback);
                // 10109 is the request code of the sign-in activity, handled in handleCommand
                ((Activity) context).startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this.apiClient), 10109);
            } else if (callback != null) {
                callback.onCommandCallBack(getPlatformId(), id, createResult(5));
            }
            return true;
        } else if (id == 6) {
            if (callback != null) {
                // Passes loginResult as is. It may be null, or empty after a failed sign-in.
                callback.onCommandCallBack(getPlatformId(), id, this.loginResult);
            }
            return true;
        } else if (id == 8) {
            return true;
        } else {
            if (id == 7) {
                return true;
            }
            if (id == 5) {
                SharedPreferences preferences = this.needInfo.getSharedPreferences(LoginConstants.OPEN_SDK);
                if (preferences == null) {
                    preferences = context.getSharedPreferences(LoginConstants.OPEN_SDK, Context.MODE_PRIVATE);
                }
                // Returns the id token saved by the last successful sign-in, or the empty string
                // when none is stored or after a successful sign-out.
                return preferences.getString(LoginConstants.GOOGLE_ACCESS_TOKEN_KEY, "");
            } else if (id == 4) {
                // Sign-out clears the saved token only when the status is successful, and
                // loginResult keeps its old data. If the client is still not connected when the
                // task runs from a failure callback, the task does nothing.
                final Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        if (GoogleLoginPlatform.this.apiClient.isConnected()) {
                            Auth.GoogleSignInApi.signOut(GoogleLoginPlatform.this.apiClient).setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public final void onResult(@NonNull Status status) {
                                    if (status.isSuccess()) {
                                        SharedPreferences preferences = GoogleLoginPlatform.this.needInfo.getSharedPreferences(LoginConstants.OPEN_SDK);
                                        if (preferences == null) {
                                            preferences = context.getSharedPreferences(LoginConstants.OPEN_SDK, Context.MODE_PRIVATE);
                                        }
                                        SharedPreferences.Editor edit = preferences.edit();
                                        edit.putString(LoginConstants.GOOGLE_ACCESS_TOKEN_KEY, "");
                                        edit.apply();
                                    }
                                }
                            });
                        }
                    }
                };
                if (this.apiClient.isConnected()) {
                    runnable.run();
                } else {
                    // connect() is called before queueing. The task then runs on the next
                    // connection callback, whether the connection succeeds, is suspended or fails.
                    this.apiClient.connect();
                    this.pendingTasks.add(runnable);
                }
            } else if (id == 20 && (extra instanceof Boolean)) {
                if (((Boolean) extra).booleanValue()) {
                    this.apiClient.connect();
                } else {
                    this.apiClient.disconnect();
                }
            }
            return super.processCommand(context, id, extra, callback);
        }
    }

    @Override
    protected final void handleCommand(final Context context, Object object) {
        if (object instanceof SparseArray) {
            SparseArray sparseArray = (SparseArray) object;
            final int requestCode = ((Integer) sparseArray.get(1)).intValue();
            final Intent intent = (Intent) sparseArray.get(27);
            if (requestCode == 10109) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        // The sign-in result is read from the Intent alone, so this task does not
                        // depend on the client having connected.
                        GoogleSignInResult signInResultFromIntent = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                        if (signInResultFromIntent == null || !signInResultFromIntent.getStatus().isSuccess()) {
                            // Failure reports code 3, with the platform id under key 3 and the
                            // Google status code as a string under key 15. Key 15 is "-1" when no
                            // result could be read from the Intent.
                            SparseArray failureResult = GoogleLoginPlatform.createResult(3);
                            failureResult.put(3, Integer.valueOf(getPlatformId()));
                            if (signInResultFromIntent != null) {
                                failureResult.put(15, String.valueOf(signInResultFromIntent.getStatus().getStatusCode()));
                            } else {
                                failureResult.put(15, "-1");
                            }
                            if (GoogleLoginPlatform.this.loginResult != null) {
                                // Clearing leaves an empty array, so a later command 6 gets no key
                                // 0 at all.
                                GoogleLoginPlatform.this.loginResult.clear();
                            }
                            notifyCallBacks(failureResult);
                            return;
                        }
                        GoogleSignInAccount googleSignInAccount = signInResultFromIntent.getSignInAccount();
                        // loginResult keeps all account fields for command 6. The callback gets
                        // only the platform id and the id token, and the id token is also saved as the
                        // stored token.
                        GoogleLoginPlatform.this.loginResult = GoogleLoginPlatform.createResult(1);
                        GoogleLoginPlatform.this.loginResult.put(21, googleSignInAccount.getId());
                        GoogleLoginPlatform.this.loginResult.put(23, googleSignInAccount.getDisplayName());
                        GoogleLoginPlatform.this.loginResult.put(22, googleSignInAccount.getEmail());
                        // getPhotoUrl returns a Uri, not a String, and it is null when the account
                        // has no photo.
                        GoogleLoginPlatform.this.loginResult.put(28, googleSignInAccount.getPhotoUrl());
                        GoogleLoginPlatform.this.loginResult.put(2, googleSignInAccount.getIdToken());
                        GoogleLoginPlatform.this.loginResult.put(3, Integer.valueOf(getPlatformId()));
                        SparseArray successResult = GoogleLoginPlatform.createResult(1);
                        successResult.put(3, Integer.valueOf(getPlatformId()));
                        successResult.put(2, googleSignInAccount.getIdToken());
                        SharedPreferences preferences = GoogleLoginPlatform.this.needInfo.getSharedPreferences(LoginConstants.OPEN_SDK);
                        if (preferences == null) {
                            preferences = context.getSharedPreferences(LoginConstants.OPEN_SDK, Context.MODE_PRIVATE);
                        }
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString(LoginConstants.GOOGLE_ACCESS_TOKEN_KEY, googleSignInAccount.getIdToken());
                        edit.apply();
                        notifyCallBacks(successResult);
                    }
                };
                // Same rule as sign-out: run now, or call connect() and wait for a connection callback
                // to drain the queue.
                if (this.apiClient.isConnected()) {
                    runnable.run();
                    return;
                }
                this.apiClient.connect();
                this.pendingTasks.add(runnable);
            }
        }
    }

    @Override
    protected final void onReset() {
    }

    /**
     * Every result array starts with its code under key 0: 1 for success, 3 for failure, and 5
     * when no Activity was available for sign-in.
     */
    private static SparseArray createResult(int result) {
        SparseArray sparseArray = new SparseArray();
        sparseArray.put(0, Integer.valueOf(result));
        return sparseArray;
    }
}
