/*
 * Broadcast receiver that refreshes the cached NetworkUtil.activeNetwork with a new lookup on
 * every broadcast it receives, without reading the intent.
 */
package com.uc.common.util.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkChangeReceiver extends BroadcastReceiver {
    NetworkChangeReceiver() {
        super();
    }

    @Override  // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        NetworkUtil.activeNetwork = NetworkUtil.getCurrentNetworkInfo();
    }
}
