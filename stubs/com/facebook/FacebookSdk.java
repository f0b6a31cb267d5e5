/*
 * Stand-in for the Facebook Android SDK 4.38 (facebook-core, sign-in service client; not rebuilt
 * here): keeps the application context and the app id the app sets. Nothing is sent anywhere.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;
    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** The stand-in logs nothing, so there are no logging behaviours to clear. */
    public static void clearLoggingBehaviors() {
    }
}
