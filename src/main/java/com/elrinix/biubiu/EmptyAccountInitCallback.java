package com.elrinix.biubiu;

import com.elrinix.biubiu.base.login.AccountManager;

/**
 * Do nothing when AccountManager finishes initialization
 */
final class EmptyAccountInitCallback implements AccountManager.IAccountInitCallback {

    /**
     * Empty: a successful account init needs no follow-up here.
     */
    @Override
    public void onInitSuccess() {
    }
}
