/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): WindVaneSDK.
 * setEnvMode sets the server environment, openLog switches on the SDK's own logging, init
 * initialises it. The stand-in keeps the values; context is the SDK's global context, which its
 * config storage reads.
 */
package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.WVAppParams;

public class WindVaneSDK {

    public static volatile Context context;
    private static volatile EnvEnum env;
    private static volatile WVAppParams params;
    private static volatile boolean logOpened;

    public static void setEnvMode(EnvEnum envEnum) {
        env = envEnum;
    }

    public static void openLog() {
        logOpened = true;
    }

    public static void init(Context ctx, WVAppParams appParams) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        params = appParams;
    }
}
