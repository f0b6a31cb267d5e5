/*
 * Stand-in for the Facebook Android SDK 4.38 (facebook-core): where a token came from.
 */
package com.facebook;

public enum AccessTokenSource {
    NONE,
    FACEBOOK_APPLICATION_WEB,
    FACEBOOK_APPLICATION_NATIVE,
    WEB_VIEW,
    TEST_USER
}
