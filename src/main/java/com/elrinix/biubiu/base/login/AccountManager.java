/*
 * Keeps the app's signed-in account in a process-wide singleton and connects it to
 * OpenLoginManager. login opens a routed login page, while logout and checkLoginStatus call into
 * OpenLoginManager. AccountManageLoginCallback turns a login result into an AccountEntity, and
 * saveAccount both persists an entity and makes it current. Login sets the push alias and logout
 * removes it. currentAccount is read and replaced through synchronized methods. Listeners are held
 * as WeakKey entries in copy-on-write lists, and every notification skips a key whose get returns
 * null. AccountListObserver restores the current account from a list of stored rows.
 */
package com.elrinix.biubiu.base.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.alibaba.wireless.security.open.SecException;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.base.login.db.AccountInfoDataSourceImpl;
import com.elrinix.biubiu.base.login.info.ClientInfoProvider;
import com.elrinix.biubiu.base.login.interf.IAccount;
import com.elrinix.biubiu.base.login.interf.ILoginCallback;
import com.elrinix.biubiu.base.login.interf.ILogoutCallback;
import com.elrinix.biubiu.base.ref.WeakKey;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.sigma.base.asytool.AsyDisposable;
import com.elrinix.sigma.base.asytool.AsyObserver;
import com.elrinix.xlib.encode.WsgEncodeManager;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.openlogin.core.OpenLoginManager;
import com.elrinix.xlib.openlogin.interf.IEncrypt;
import com.elrinix.xlib.openlogin.interf.ILoginResult;
import com.elrinix.xlib.openlogin.interf.ILogoutResult;
import com.elrinix.xlib.openlogin.thirdplatform.base.UCAccountServerManager;
import com.elrinix.xlib.openlogin.thirdplatform.base.CheckLoginStatusTask;
import com.elrinix.xlib.push.PushManager;
import com.elrinix.xlib.push.BindLogCallback;
import com.elrinix.xlib.push.BindQuietCallback;
import com.taobao.agoo.TaobaoRegister;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用于管理用户相关的一些功能
 */
public final class AccountManager implements IAccount, IEncrypt {

    // 单例操作
    private static AccountManager instance = new AccountManager();
    /**
     * The instance is created eagerly when the class loads, so this never returns null.
     */
    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * AccountListObserver calls this once for each stored entry whose status is LOGIN_SUCCESS, so
     * it can fire more than once.
     */
    public interface IAccountInitCallback{
        void onInitSuccess();
    }

    /**
     * Created lazily by initLoginService, which logout and checkLoginStatus call before they use
     * it.
     */
    OpenLoginManager openLoginManager;

    /**
     * Filled only by AccountListObserver.onResult, and replaced even when the result list is
     * empty.
     */
    List<AccountEntity> accountList;

    /**
     * Null means no account. isLogined also requires the entity's status to equal LOGIN_SUCCESS,
     * so an entity kept here after a partial logout does not count as logged in.
     */
    AccountEntity currentAccount;

    /**
     * Copy-on-write lists let listeners register or unregister while a notification loop is
     * iterating, because iteration works on a snapshot.
     */
    List<WeakKey<IAccountInfoChangeListener>> accountInfoListeners = new CopyOnWriteArrayList<>();
    List<WeakKey<IAccountLoginStateChangeListener>> loginStateListeners = new CopyOnWriteArrayList<>();

    /**
     * These codes are stored in AccountEntity's login status. They are public and not final, and
     * isLogined compares against LOGIN_SUCCESS. AccountManageLoginCallback writes a literal 1, so
     * LOGIN_SUCCESS must stay 1.
     */
    public static int LOGIN_SUCCESS = 1;
    public static int LOGIN_FAILED = 2;
    public static int LOGIN_CANCELLED = 3;
    public static int LOGIN_ALREADY_LOGGED_IN = 4;
    public static int LOGIN_NOT_LOGGED_IN = 5;

    /**
     * logout maps the library status to these codes: 2 becomes LOGOUT_PARTIAL, 1 and any unknown
     * value become LOGOUT_SUCCESS, and 0 becomes LOGOUT_FAILED.
     */
    public static int LOGOUT_SUCCESS = 8;
    public static int LOGOUT_PARTIAL = 9;
    public static int LOGOUT_FAILED = 10;

    /**
     * A single listener held by a plain reference. It is told before the weak listener list on
     * both login success and logout.
     */
    public IAccountLoginStateChangeListener loginStateListener;
    /**
     * Stays 0 until setLoginPlatformId receives a positive id.
     */
    private static int loginPlatformId = 0;

    synchronized void setCurrentAccount(AccountEntity info) {
        this.currentAccount = info;
    }

    @Override
    public final void login(String source, Context context) {
        // No result comes back to the caller; the page opens with NEW_TASK and SINGLE_TOP flags,
        // which is what lets a non-Activity context start it.
        String url = buildLoginUrl(source);
        RocketsRouter.openUrlIn(source, url, context, -1, Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Adds the source as the spm parameter through URLUtil.addParam. If source is empty and the
     * assertion does not throw, the bare "login_main" route is returned.
     */
    private static String buildLoginUrl(String source) {
        AssertUtil.checkNotEmpty(source);
        String url = "login_main";
        if (StringUtil.isNotEmpty(source)) {
            url = URLUtil.addParam(url, "spm", source);
        }
        return url;
    }

    @Override
    public final void loginForActivityResult(String source, Activity activity, int requestCode) {
        final String url = buildLoginUrl(source);

        // Unlike login, no intent flags or separate source are passed to the router; the
        // requestCode is handed through to the router with the URL and activity.
        RocketsRouter.openUrlIn(url, activity, requestCode);
    }

    @Override
    public final void logout(final ILogoutCallback callback) {
        // With no current account, the callback gets platform 0, LOGOUT_PARTIAL and a null
        // account, and the library is never called.
        final AccountEntity account = getCurrentAccount();
        if (account != null) {
            initLoginService();
            openLoginManager.logout(AppGlobals.getContext(), account.getPlatFormId(), new ILogoutResult() {
                @Override
                public void onLogoutResult(int account_platform, int status, Object value) {
                    // Only status 1 clears currentAccount. For status 2 the entity stays current
                    // with LOGOUT_PARTIAL stored on it, so isLogined returns false afterwards.
                    int resultStatus;
                    if (status == 2) {
                        resultStatus = LOGOUT_PARTIAL;
                    } else if (status == 1) {
                        AccountManager.this.setCurrentAccount(null);
                        resultStatus = AccountManager.LOGOUT_SUCCESS;
                    } else if (status == 0) {
                        resultStatus = LOGOUT_FAILED;
                    } else {
                        resultStatus = AccountManager.LOGOUT_SUCCESS;
                    }
                    if (loginStateListener != null) {
                        loginStateListener.accountLoginStatusChanged(resultStatus);
                    }

                    // The listener list is copied so the loop works on a fixed snapshot and a
                    // fixed count.
                    List<WeakKey<IAccountLoginStateChangeListener>> toEnumList = new ArrayList<>();
                    toEnumList.addAll(loginStateListeners);
                    final int cnt = toEnumList.size();
                    for (int i = 0; i < cnt; ++i) {
                        final WeakKey<IAccountLoginStateChangeListener> key = toEnumList.get(i);
                        if (null != key && null != key.get()) {
                            key.get().accountLoginStatusChanged(resultStatus);
                        }
                    }

                    // The status is stored on the entity captured before the call and then
                    // persisted. So even after the account stops being current, its stored row
                    // records how the logout ended.
                    account.setLoginStatus(resultStatus);
                    callback.onLogoutResult(account.getPlatFormId(), resultStatus, account);
                    AccountInfoDataSourceImpl.getInstance().insertOrUpdateAccount(account).start();
                    PushManager pushManager = PushManager.getInstance();
                    // The push alias is removed for every result, including LOGOUT_FAILED.
                    TaobaoRegister.removeAlias(AppGlobals.getContext(), new BindQuietCallback(pushManager));
                }
            });
        } else {
            callback.onLogoutResult(0, LOGOUT_PARTIAL, null);
        }
    }

    public final void saveAccount(AccountEntity accountEntity) {
        // Starts the store job and sets the current account right away, without waiting for the
        // job to finish.
        AccountInfoDataSourceImpl.getInstance().insertOrUpdateAccount(accountEntity).start();
        setCurrentAccount(accountEntity);
    }

    @Override
    public final synchronized AccountEntity getCurrentAccount() {
        return currentAccount;
    }

    @Override
    public final String getAccountId() {
        final AccountEntity accountEntity = getCurrentAccount();
        // Returns null when there is no current account.
        return accountEntity != null ? accountEntity.getAccountId() : null;
    }

    public final boolean isCurrentAccount(String accountId) {
        // Returns false while not logged in, even if accountId matches the kept entity's id.
        if (!isLogined()) {
            return false;
        }
        return StringUtil.isEqual(accountId, getAccountId());
    }

    @Override
    public final String getServerTicket() {
        final AccountEntity accountEntity = getCurrentAccount();
        return accountEntity != null ? accountEntity.getServiceTicket() : null;
    }

    @Override
    public final boolean isLogined() {
        AccountEntity currentAccount = getCurrentAccount();
        return currentAccount != null && currentAccount.getLoginStatus() == LOGIN_SUCCESS;
    }

    @Override
    public final void checkLoginStatus(final int account_platform, Activity activity, final ILoginCallback callback) {
        initLoginService();
        OpenLoginManager loginManager = this.openLoginManager;
        ILoginResult loginResult = new ILoginResult() {
            @Override
            public void onLoginResult(int account_platform, int ret, SparseArray user_data) {
                if (ret == 4) {
                    callback.onLoginResult(account_platform, LOGIN_ALREADY_LOGGED_IN, getCurrentAccount());
                } else {
                    callback.onLoginResult(account_platform, LOGIN_NOT_LOGGED_IN, null);
                }
            }

            @Override
            public void extendUserInfoFromThird(SparseArray user_data) {
                // do nothing
            }
        };
        // The id and ticket are read on the calling thread, before the worker starts.
        String currentAccountId = loginManager.accountInfo.getCurrentAccountId();
        String currentServerTicket = loginManager.accountInfo.getCurrentServerTicket();
        UCAccountServerManager serverManager = new UCAccountServerManager(loginManager.accountInfo,
                loginManager.encryptor, activity.getApplicationContext());
        OpenLoginManager.CheckStatusCallback checkCallback = new OpenLoginManager.CheckStatusCallback(loginManager, loginResult, account_platform);
        // the login state is checked against the server on a background thread
        new Thread(new CheckLoginStatusTask(serverManager, currentAccountId, currentServerTicket,
                checkCallback)).start();
    }

    /**
     * Matches by identity (==), not equals, and returns the first match. A cleared key never
     * matches a non-null listener.
     */
    private static <T> WeakKey<T> findKey(List<WeakKey<T>> list, T listener) {
        for (WeakKey<T> key : list) {
            if (null != key && key.get() == listener) {
                return key;
            }
        }
        return null;
    }

    void initLoginService() {
        if (null == this.openLoginManager) {
            // Passes this manager, which implements IEncrypt, so the login library gets the
            // encrypt method below.
            this.openLoginManager = new OpenLoginManager(new ClientInfoProvider(), this);
        }
    }

    @Override
    public final void registerAccountInfoChangeListener(IAccountInfoChangeListener listener){
        // Null listeners and listeners already registered are ignored, so each listener is held at
        // most once.
        if(null != listener && null == findKey(accountInfoListeners, listener)){
            accountInfoListeners.add(new WeakKey<IAccountInfoChangeListener>(listener));
        }
    }

    @Override
    public final void unRegisterAccountInfoChangeListener(IAccountInfoChangeListener listener){
        if(null != listener){
            WeakKey<IAccountInfoChangeListener> key = findKey(accountInfoListeners, listener);
            if (null != key) {
                accountInfoListeners.remove(key);
            }
        }
    }

    @Override
    public final void registerAccountStateChangeListener(IAccount.IAccountLoginStateChangeListener listener) {
        // Same rule as for info listeners: null and duplicate registrations are ignored.
        if (null != listener && null == findKey(loginStateListeners, listener)) {
            loginStateListeners.add(new WeakKey<IAccount.IAccountLoginStateChangeListener>(listener));
        }
    }

    @Override
    public final void unRegisterAccountStateChangeListener(IAccount.IAccountLoginStateChangeListener listener) {
        if (null != listener) {
            WeakKey<IAccountLoginStateChangeListener> key = findKey(loginStateListeners, listener);
            if (null != key) {
                loginStateListeners.remove(key);
            }
        }
    }

    @Override
    public byte[] encrypt(byte[] data) {
        byte[] result = null;
        try {
            result = WsgEncodeManager.getInstance().encodeBytes(
                    data, WsgEncodeManager.Type.Internal);
        } catch (SecException e) {
            Logger.debug("AccountManager>encrypt", "error");
        }
        return result;
    }

    public final static void setLoginPlatformId(int id) {
        // Zero or negative ids are ignored, so a previous positive id is kept.
        if (id > 0) {
            AccountManager.loginPlatformId = id;
        }
    }

    public final static int getLoginPlatformId() {
        return AccountManager.loginPlatformId;
    }

    /**
     * Handles a login result: ret 1 is success, 2 maps to LOGIN_CANCELLED, and any other value
     * maps to LOGIN_FAILED. Only the success path changes account state or notifies listeners.
     */
    final class AccountManageLoginCallback implements ILoginResult {
        final AccountManager manager;
        final ILoginCallback callback;
        final int platformId;

        AccountManageLoginCallback(ILoginCallback callback, int platformId) {
            this.manager = AccountManager.this;
            this.callback = callback;
            this.platformId = platformId;
        }

        @Override
        public void onLoginResult(int account_platform, int ret, SparseArray user_data) {
            AccountEntity accountEntity = null;
            if (ret == 1) {
                if (null != user_data &&
                        user_data.size() > 0) {
                    accountEntity = new AccountEntity();
                    accountEntity.setAccountId((String) user_data.get(20));
                    accountEntity.setAvatarUrl((String) user_data.get(19));
                    accountEntity.setLoginStatus(1);
                    accountEntity.setServiceTicket((String) user_data.get(5));
                    // 这个 id 是 openlogin 那边的id
                    accountEntity.setPlatFormId(account_platform);
                    accountEntity.setName((String) user_data.get(23));
                }

                // If user_data is null or empty, accountEntity is null here. The current account
                // is then cleared, yet LOGIN_SUCCESS is still reported below.
                manager.saveAccount(accountEntity);
                if (null != accountEntity) {
                    PushManager pushManager = PushManager.getInstance();
                    TaobaoRegister.setAlias(AppGlobals.getContext(), accountEntity.getAccountId(),
                            new BindLogCallback(pushManager));

                    AccountManager.setLoginPlatformId((Integer) (user_data.get(33)));
                }

                // Reports the platformId given at construction rather than account_platform. The
                // direct callback runs before both kinds of listeners.
                callback.onLoginResult(platformId, AccountManager.LOGIN_SUCCESS, accountEntity);

                if (manager.loginStateListener != null) {
                    manager.loginStateListener.accountLoginStatusChanged(AccountManager.LOGIN_SUCCESS);
                }

                List<WeakKey<IAccount.IAccountLoginStateChangeListener>> toEnumList = new ArrayList<>();
                toEnumList.addAll(manager.loginStateListeners);
                final int cnt = toEnumList.size();
                for (int i = 0; i < cnt; ++i) {
                    final WeakKey<IAccount.IAccountLoginStateChangeListener> key = toEnumList.get(i);
                    if (null != key && null != key.get()) {
                        key.get().accountLoginStatusChanged(AccountManager.LOGIN_SUCCESS);
                    }
                }
            } else if (ret == 2) {
                callback.onLoginResult(platformId, AccountManager.LOGIN_CANCELLED, null);
            } else {
                callback.onLoginResult(platformId, AccountManager.LOGIN_FAILED, null);
            }
        }

        @Override
        public void extendUserInfoFromThird(SparseArray user_data) {
            // With no current account, saveAccount(null) clears it. Otherwise only non-blank
            // fields overwrite the entity before it is saved again. Info listeners are notified in
            // either case.
            if (manager.currentAccount == null) {
                manager.saveAccount(null);
            } else {
                String gender = (String) user_data.get(31);
                if (StringUtil.isNotBlank(gender)) {
                    manager.currentAccount.setGender(gender);
                }
                String email = (String) user_data.get(22);
                if (StringUtil.isNotBlank(email)) {
                    manager.currentAccount.setEmail(email);
                }
                String location = (String) user_data.get(29);
                if (StringUtil.isNotBlank(location)) {
                    manager.currentAccount.setLocation(location);
                }
                String birthDay = (String) user_data.get(30);
                if (StringUtil.isNotBlank(birthDay)) {
                    manager.currentAccount.setBirthDay(birthDay);
                }
                manager.saveAccount(manager.currentAccount);
            }

            // Iterates the copy-on-write list directly, which walks a snapshot taken when the loop
            // starts.
            for (WeakKey<IAccount.IAccountInfoChangeListener> key : manager.accountInfoListeners) {
                IAccount.IAccountInfoChangeListener listener = key.get();
                if (listener != null) {
                    listener.accountInfoChanged();
                }
            }
        }
    }

    /**
     * Receives the stored account list. An error or a result that is not a List leaves the current
     * account unchanged, apart from a debug log on error.
     */
    public static final class AccountListObserver implements AsyObserver {
        final AccountManager manager;
        final AccountManager.IAccountInitCallback callback;

        public AccountListObserver(AccountManager manager, AccountManager.IAccountInitCallback callback) {
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public void onStart(@Nullable AsyDisposable disposable) {

        }

        @Override
        public void onError(Throwable error) {
            Logger.debug("AccountManager>get", "error");
        }

        @Override
        public void onResult(Object result) {
            if (null != result && result instanceof List) {
                manager.accountList = (List<AccountEntity>) result;
                if (manager.accountList.size() == 0) {
                    return;
                }
                Logger.debug("AccountManager>get", manager.accountList.get(0));
                // Each LOGIN_SUCCESS entry becomes current in turn, so the last one wins. For
                // example, rows [A success, B failed, C success] leave C current and call
                // onInitSuccess twice.
                for (AccountEntity accountEntity : manager.accountList) {
                    if (accountEntity.getLoginStatus() == AccountManager.LOGIN_SUCCESS) {
                        manager.setCurrentAccount(accountEntity);
                        callback.onInitSuccess();
                    }
                }
            }
        }

        @Override
        public void onCancel() {

        }
    }
}
