package com.elrinix.biubiu.base.login.interf;

import com.elrinix.biubiu.base.login.db.AccountEntity;

/**
 * Reports a login attempt with the platform id, a result and the account.
 */
public interface ILoginCallback {
    void onLoginResult(int platformId, int result, AccountEntity account);
}
