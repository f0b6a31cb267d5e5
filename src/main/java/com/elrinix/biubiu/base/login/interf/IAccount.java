/*
 * Declares the login facade: reading the current account, its id and ticket, starting a login with
 * a server URL from a Context or from an Activity with a request code, and logging out or checking
 * login status through callbacks. It also has register and unregister pairs for two nested
 * listener types.
 */
package com.elrinix.biubiu.base.login.interf;

import android.app.Activity;
import android.content.Context;

import com.elrinix.biubiu.base.login.db.AccountEntity;

public interface IAccount {
    String getAccountId();
    String getServerTicket();
    AccountEntity getCurrentAccount();
    void login(String serverUrl, Context context);
    void loginForActivityResult(String serverUrl, Activity activity, int requestCode);
    void logout(ILogoutCallback callback);
    boolean isLogined();
    void checkLoginStatus(int platformId, Activity activity, ILoginCallback callback);

    /**
     * 注册用户帐号信息改变监听器
     */
    void registerAccountInfoChangeListener(IAccountInfoChangeListener listener);

    /**
     * 取消注册用户帐号信息改变监听器
     */
    void unRegisterAccountInfoChangeListener(IAccountInfoChangeListener listener);

    /**
     * 注册用户登录状态改变监听器
     */
    void registerAccountStateChangeListener(IAccountLoginStateChangeListener listener);

    /**
     * 取消注册用户登录状态改变监听器
     */
    void unRegisterAccountStateChangeListener(IAccountLoginStateChangeListener listener);

    /**
     * Carries no data, so a listener must query again, for example through getCurrentAccount, to
     * see what changed.
     */
    interface IAccountInfoChangeListener {
        void accountInfoChanged();
    }

    interface IAccountLoginStateChangeListener {
        /**
         * 登录状态改变回调
         * @param loginStatus 当前的登录状态
         */
        void accountLoginStatusChanged(int loginStatus);
    }
}
