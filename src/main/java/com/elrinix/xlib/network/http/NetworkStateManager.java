package com.elrinix.xlib.network.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the current connection type and name, updated by {@link #receiver} on every
 * CONNECTIVITY_CHANGE once the app has registered it.
 */
public final class NetworkStateManager {

    private static final NetworkStateManager INSTANCE = new NetworkStateManager();

    public boolean registered;
    public Context appContext;
    public volatile int networkType = NetworkUtil.TYPE_NONE;
    public volatile String networkName;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Context ctx = appContext != null ? appContext : context;
            networkType = NetworkUtil.getNetworkType(ctx);
            networkName = NetworkUtil.getNetworkName(ctx);
        }
    };

    private NetworkStateManager() {
    }

    public static NetworkStateManager getInstance() {
        return INSTANCE;
    }
}
