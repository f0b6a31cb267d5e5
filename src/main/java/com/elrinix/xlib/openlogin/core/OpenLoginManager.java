package com.elrinix.xlib.openlogin.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.elrinix.xlib.openlogin.interf.ICommandCallBack;
import com.elrinix.xlib.openlogin.interf.IEncrypt;
import com.elrinix.xlib.openlogin.interf.ILoginResult;
import com.elrinix.xlib.openlogin.interf.ILogoutResult;
import com.elrinix.xlib.openlogin.interf.INeedInfo;
import com.elrinix.xlib.openlogin.thirdplatform.base.UCAccountServerManager;
import com.elrinix.xlib.openlogin.thirdplatform.login.PlatformManager;
import com.elrinix.xlib.openlogin.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录入口：先在第三方平台登录，再用平台返回的 token 登录账号服务器。
 * Results reach ILoginResult / ILogoutResult on the main thread.
 */
public final class OpenLoginManager {
    /**
     * Platform command ids (see the processors): 3 login, 4 logout, 6 user profile.
     */
    static final int CMD_LOGIN = 3;
    static final int CMD_LOGOUT = 4;
    static final int CMD_USER_INFO = 6;

    public INeedInfo accountInfo;
    public IEncrypt encryptor;
    /**
     * Null until the first login starts. Activity results are forwarded to the platform only once
     * it is set (LoginActivity.onActivityResult).
     */
    public INeedInfo loginPlatform;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OpenLoginManager(INeedInfo accountInfo, IEncrypt encryptor) {
        this.accountInfo = accountInfo;
        this.encryptor = encryptor;
    }

    /**
     * Platform login, then the server login with the platform token (key 2) and user id (key 21).
     * On success the server fields are reported with key 33 = platformId, and afterwards the
     * platform profile goes to extendUserInfoFromThird. A platform cancel reports LOGIN_CANCEL,
     * any other failure LOGIN_FAIL.
     */
    public final void login(Activity activity, int platformId, ILoginResult loginResult) {
        loginPlatform = accountInfo;
        PlatformManager.getInstance(accountInfo).dispatchCommand(activity, platformId, CMD_LOGIN,
                new PlatformLoginCallback(activity.getApplicationContext(), platformId, loginResult));
    }

    /**
     * Logs out of the platform, then of the account server. Codes given to ILogoutResult, as
     * AccountManager reads them: 1 logged out on the server too, 2 only locally (the server
     * refused), 0 failed (no network).
     */
    public final void logout(Context context, final int platformId, final ILogoutResult logoutResult) {
        final Context appContext = context.getApplicationContext();
        PlatformManager.getInstance(accountInfo).dispatchCommand(context, platformId, CMD_LOGOUT, null);
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            postLogoutResult(logoutResult, platformId, 0);
            return;
        }
        UCAccountServerManager serverManager = new UCAccountServerManager(accountInfo, encryptor, appContext);
        serverManager.userId = accountInfo.getCurrentAccountId();
        serverManager.serviceTicket = accountInfo.getCurrentServerTicket();
        serverManager.logout(new UCAccountServerManager.IBindCallBack() {
            @Override
            public void onBindResult(SparseArray result) {
                postLogoutResult(logoutResult, platformId, isSuccess(result) ? 1 : 2);
            }
        });
    }

    final void postLoginResult(final ILoginResult loginResult, final int platformId, final int code,
            final SparseArray result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loginResult.onLoginResult(platformId, code, result);
            }
        });
    }

    final void postLogoutResult(final ILogoutResult logoutResult, final int platformId, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                logoutResult.onLogoutResult(platformId, code, null);
            }
        });
    }

    /**
     * Key 0 holds the result code; 1 is success.
     */
    static boolean isSuccess(SparseArray result) {
        return result != null && Integer.valueOf(1).equals(result.get(0));
    }

    /**
     * login_params is the JSON {"token", "third_party_uid", "client_info"}; login_type the
     * platform id.
     */
    final String buildLoginParams(SparseArray platformResult) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", platformResult.get(2));
            Object uid = platformResult.get(21);
            if (uid != null) {
                params.put("third_party_uid", uid);
            }
            params.put("client_info", accountInfo.getClientInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    /**
     * Answer of the platform login command.
     */
    private final class PlatformLoginCallback implements ICommandCallBack {
        final Context appContext;
        final int platformId;
        final ILoginResult loginResult;

        PlatformLoginCallback(Context appContext, int platformId, ILoginResult loginResult) {
            this.appContext = appContext;
            this.platformId = platformId;
            this.loginResult = loginResult;
        }

        @Override
        public void onCommandCallBack(int id, int commandId, SparseArray result) {
            if (isSuccess(result)) {
                UCAccountServerManager serverManager = new UCAccountServerManager(accountInfo, encryptor, appContext);
                serverManager.login(buildLoginParams(result), String.valueOf(platformId),
                        new ServerLoginCallback(appContext, platformId, loginResult));
            } else if (result != null && Integer.valueOf(2).equals(result.get(0))) {
                postLoginResult(loginResult, platformId, ILoginResult.LOGIN_CANCEL, result);
            } else {
                postLoginResult(loginResult, platformId, ILoginResult.LOGIN_FAIL, result);
            }
        }
    }

    /**
     * Answer of the account server login; runs on the server manager's worker thread.
     */
    private final class ServerLoginCallback implements UCAccountServerManager.IBindCallBack {
        final Context appContext;
        final int platformId;
        final ILoginResult loginResult;

        ServerLoginCallback(Context appContext, int platformId, ILoginResult loginResult) {
            this.appContext = appContext;
            this.platformId = platformId;
            this.loginResult = loginResult;
        }

        @Override
        public void onBindResult(SparseArray result) {
            if (!isSuccess(result)) {
                postLoginResult(loginResult, platformId, ILoginResult.LOGIN_FAIL, result);
                return;
            }
            result.put(33, platformId);
            postLoginResult(loginResult, platformId, ILoginResult.LOGIN_SUCCESS, result);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PlatformManager.getInstance(accountInfo).dispatchCommand(appContext, platformId, CMD_USER_INFO,
                            new ICommandCallBack() {
                                @Override
                                public void onCommandCallBack(int id, int commandId, SparseArray info) {
                                    if (isSuccess(info)) {
                                        loginResult.extendUserInfoFromThird(info);
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Answer of the login status check (CheckLoginStatusTask): LOIGN_IS_VALID when the server
     * answered with success and is_valid (key 40) is 1, else LOIGN_NOT_VALID.
     */
    public static final class CheckStatusCallback implements UCAccountServerManager.IBindCallBack {
        final OpenLoginManager manager;
        final ILoginResult loginResult;
        final int platformId;

        public CheckStatusCallback(OpenLoginManager manager, ILoginResult loginResult, int platformId) {
            this.manager = manager;
            this.loginResult = loginResult;
            this.platformId = platformId;
        }

        @Override
        public void onBindResult(SparseArray result) {
            boolean valid = isSuccess(result) && Integer.valueOf(1).equals(result.get(40));
            manager.postLoginResult(loginResult, platformId,
                    valid ? ILoginResult.LOIGN_IS_VALID : ILoginResult.LOIGN_NOT_VALID, result);
        }
    }
}
