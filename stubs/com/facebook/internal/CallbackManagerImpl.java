/*
 * Stand-in for the Facebook Android SDK 4.38 (facebook-core): the SDK's CallbackManager. The
 * stand-in login (com.facebook.login.LoginManager) answers its callback directly, so activity
 * results are not consumed here.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {

    public CallbackManagerImpl() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
