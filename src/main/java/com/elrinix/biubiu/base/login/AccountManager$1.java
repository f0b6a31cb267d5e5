package com.elrinix.biubiu.base.login;

import android.support.annotation.Nullable;

import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.sigma.base.asytool.AsyDisposable;
import com.elrinix.sigma.base.asytool.AsyObserver;
import com.elrinix.xlib.log.Logger;

import java.util.List;

/**
 * Receives the stored account list and restores the logged-in account from it.
 */
public final class AccountManager$1 implements AsyObserver {
    final AccountManager manager;
    final AccountManager.IAccountInitCallback callback;

    public AccountManager$1(AccountManager manager, AccountManager.IAccountInitCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onStart(@Nullable AsyDisposable disposable) {

    }

    @Override
    public void onError(Throwable error) {
        // On error the init callback is never called.
        Logger.debug("AccountManager>get", "error");
    }

    @Override
    public void onResult(Object result) {
        // A null or non-list result leaves accountList untouched. An empty list is stored, and
        // then the method returns without a callback.
        if (null != result && result instanceof List) {
            manager.accountList = (List<AccountEntity>) result;
            if (manager.accountList.size() == 0) {
                return;
            }
            Logger.debug("AccountManager>get", manager.accountList.get(0));
            // Every LOGIN_SUCCESS entry becomes current in turn and fires onInitSuccess each time,
            // so the last one wins. With none, no callback fires.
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
