package com.elrinix.biubiu.base.login.interf;

import com.elrinix.biubiu.base.login.db.AccountEntity;

/**
 * Reports a login attempt with a result code, a result and the account.
 */
public interface ILoginCallback {
    void onLoginResult(int resultCode, int result, AccountEntity account);
}
