package com.elrinix.biubiu.base.login.interf;

import com.elrinix.biubiu.base.login.db.AccountEntity;

/**
 * Reports a logout with a result code, a result and the account.
 */
public interface ILogoutCallback {
    void onLogoutResult(int resultCode, int result, AccountEntity account);
}
