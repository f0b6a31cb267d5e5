/*
 * Stand-in for the Taobao ACCS push SDK (com.taobao.accs, not served): the app key of the
 * default client, per environment.
 */
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {

    static volatile String appKey;
    static volatile int env;

    public static void setAppkey(Context context, String key, int environment) {
        appKey = key;
        env = environment;
    }
}
