/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app calls; in the SDK this is WVPackageAppManager: a() is getInstance(), a(Context)
 * init. The stand-in downloads no packages.
 */
package android.taobao.windvane.packageapp;

import android.content.Context;

public class d {

    private static final d INSTANCE = new d();

    private Context context;

    public static d a() {
        return INSTANCE;
    }

    public synchronized void a(Context ctx) {
        context = ctx;
    }
}
