package com.elrinix.biubiu.base.login.interf;

import com.elrinix.biubiu.base.login.db.AccountEntity;

/**
 * Reports a logout with the platform id, a result and the account.
 */
public interface ILogoutCallback {
    void onLogoutResult(int platformId, int result, AccountEntity account);
}
