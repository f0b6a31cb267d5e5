/*
 * Keeps one value per login session: create() fills it once when the holder is built and again
 * after each successful login or logout.
 */
package com.elrinix.biubiu.base.db;

import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.interf.IAccount;

public abstract class AccountScopedHolder<T> implements IAccount.IAccountLoginStateChangeListener {

    public T value = create();

    public abstract T create();

    public AccountScopedHolder() {
        // This is a plain field assignment, so the most recently constructed holder replaces any
        // earlier listener.
        AccountManager.getInstance().loginStateListener = this;
    }

    @Override
    public void accountLoginStatusChanged(int status) {
        if (status == AccountManager.LOGIN_SUCCESS
                || status == AccountManager.LOGOUT_SUCCESS) {
            synchronized (AccountScopedHolder.class) {
                value = create();
            }
        }
    }
}
