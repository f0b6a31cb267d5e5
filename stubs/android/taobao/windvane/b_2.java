/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app calls; in the SDK this is WindVaneSDK: a(EnvEnum) sets the server environment,
 * a() switches on the SDK's own logging, a(Context, params) initialises it. The stand-in keeps
 * the values; context is the SDK's global context, which its config storage reads.
 */
package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.c;

public class b_2 {

    public static volatile Context context;
    private static volatile EnvEnum env;
    private static volatile c params;
    private static volatile boolean logOpened;

    public static void a(EnvEnum envEnum) {
        env = envEnum;
    }

    public static void a() {
        logOpened = true;
    }

    public static void a(Context ctx, c appParams) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        params = appParams;
    }
}
