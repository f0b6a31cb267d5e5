/*
 * Stand-in for the Alibaba AppMonitor statistics SDK (com.alibaba.mtl.appmonitor, not served),
 * under the scrambled name the app calls: a(Application) is AppMonitor.init(Application) in the
 * SDK. Nothing is collected or sent.
 */
package com.alibaba.mtl.appmonitor;

import android.app.Application;

public class AppMonitor {

    private static Application application;

    public static synchronized void a(Application app) {
        application = app;
    }
}
