/*
 * Stand-in for the Taobao ACCS push SDK (com.taobao.accs, not served): ACCSClient, of the SDK's
 * public API. No connection is opened; the configs are kept by tag.
 */
package com.taobao.accs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ACCSClient {

    private static final Map<String, AccsClientConfig> configs = new HashMap<>();
    private static volatile int environment;

    public static void setEnvironment(Context context, int env) {
        environment = env;
    }

    public static synchronized void init(Context context, AccsClientConfig config) throws AccsException {
        if (context == null || config == null) {
            throw new AccsException("params error");
        }
        configs.put(config.tag, config);
    }
}
