/*
 * Stand-in for the Facebook Android SDK 4.38 (facebook-login): how the login dialog is shown.
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    NATIVE_ONLY,
    KATANA_ONLY,
    WEB_ONLY,
    WEB_VIEW_ONLY,
    DEVICE_AUTH
}
