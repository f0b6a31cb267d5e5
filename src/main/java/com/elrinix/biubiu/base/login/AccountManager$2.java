package com.elrinix.biubiu.base.login;

import android.util.SparseArray;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.base.login.interf.IAccount;
import com.elrinix.biubiu.base.login.interf.ILoginCallback;
import com.elrinix.biubiu.base.ref.WeakKey;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.openlogin.interf.ILoginResult;
import com.elrinix.xlib.push.PushManager;
import com.elrinix.xlib.push.PushManager$2;
import com.taobao.agoo.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the openlogin ret: 1 is success, 2 is cancelled, anything else is failed.
 */
final class AccountManager$2 implements ILoginResult {
    final AccountManager manager;
    final ILoginCallback callback;
    final int platformId;

    AccountManager$2(AccountManager manager, ILoginCallback callback, int platformId) {
        this.manager = manager;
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
                // This literal must equal AccountManager.LOGIN_SUCCESS, or isLogined will read the
                // saved account as logged out.
                accountEntity.setLoginStatus(1);
                accountEntity.setServiceTicket((String) user_data.get(5));
                // 这个 id 是 openlogin 那边的id
                accountEntity.setPlatFormId(account_platform);
                accountEntity.setName((String) user_data.get(23));
            }

            // Saved and made current before the callback and listeners run, so they can read it
            // through getCurrentAccount.
            manager.saveAccount(accountEntity);
            PushManager pushManager = PushManager.getInstance();
            g.a(AppGlobals.getContext(), accountEntity.getAccountId(), new PushManager$2(pushManager));

            // The entry must hold an Integer. A non-positive value leaves the stored platform id
            // unchanged.
            AccountManager.setLoginPlatformId((Integer) (user_data.get(33)));

            // Reports the platform id given at construction, while the entity keeps the one from
            // the result.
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
            // A cancel or failure saves nothing and notifies no state listeners.
            callback.onLoginResult(platformId, AccountManager.LOGIN_CANCELLED, null);
        } else {
            callback.onLoginResult(platformId, AccountManager.LOGIN_FAILED, null);
        }
    }

    @Override
    public void extendUserInfoFromThird(SparseArray user_data) {
        // With no current account, saveAccount receives null.
        if (manager.currentAccount == null) {
            manager.saveAccount(null);
        } else {
            String gender = (String) user_data.get(31);
            // Blank values never overwrite fields already set.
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

        // The copy-on-write list iterates a snapshot, so changes made during callbacks don't
        // affect this pass. Info listeners run on both branches.
        for (WeakKey<IAccount.IAccountInfoChangeListener> key : manager.accountInfoListeners) {
            IAccount.IAccountInfoChangeListener listener = key.get();
            if (listener != null) {
                listener.accountInfoChanged();
            }
        }
    }
}
