/*
 * Stand-in for the Taobao ACCS push SDK (com.taobao.accs, not served), under the scrambled name
 * the app calls; in the SDK's public API this is ACCSClient: a(Context,int) is
 * setEnvironment(Context,int) and a(Context,AccsClientConfig) is init(Context,AccsClientConfig).
 * No connection is opened; the configs are kept by tag.
 */
package com.taobao.accs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private static final Map<String, AccsClientConfig> configs = new HashMap<>();
    private static volatile int environment;

    public static void a(Context context, int env) {
        environment = env;
    }

    public static synchronized void a(Context context, AccsClientConfig config) throws AccsException {
        if (context == null || config == null) {
            throw new AccsException("params error");
        }
        configs.put(config.tag, config);
    }
}
