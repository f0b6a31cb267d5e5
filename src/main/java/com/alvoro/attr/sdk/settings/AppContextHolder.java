/*
 * Holds the Application and its context in static fields, which stay null until init runs;
 * BaseRequest.execute reads appContext for its network check.
 */
package com.alvoro.attr.sdk.settings;

import android.app.Application;
import android.content.Context;

public final class AppContextHolder {
    public static Application application;
    public static Context appContext;

    public static void init(Application app) {
        application = app;
        appContext = app.getApplicationContext();
    }
}
