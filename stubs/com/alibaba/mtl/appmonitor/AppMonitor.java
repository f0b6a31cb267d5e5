/*
 * Stand-in for the Alibaba AppMonitor statistics SDK (com.alibaba.mtl.appmonitor, not served):
 * AppMonitor.init(Application). Nothing is collected or sent.
 */
package com.alibaba.mtl.appmonitor;

import android.app.Application;

public class AppMonitor {

    private static Application application;

    public static synchronized void init(Application app) {
        application = app;
    }
}
