/*
 * Stand-in for the Facebook Android SDK 4.38 (facebook-core): result callback of a login.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
