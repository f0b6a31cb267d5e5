/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): WVPackageAppManager,
 * the manager of package apps (offline H5 packages). The stand-in downloads no packages.
 */
package android.taobao.windvane.packageapp;

import android.content.Context;

public class WVPackageAppManager {

    private static final WVPackageAppManager INSTANCE = new WVPackageAppManager();

    private Context context;

    public static WVPackageAppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context ctx) {
        context = ctx;
    }
}
