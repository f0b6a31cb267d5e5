package com.alvoro.attr.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvoro.attr.sdk.AttrTracker;
import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.util.NetworkUtils;

/**
 * Registered by AttrTracker.init for connectivity and Wi-Fi changes. When startInnerTrack gave up
 * for lack of network (pidFetched) after startTrack was called (configFetched), tracking starts
 * again once a network is back.
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SdkState.pidFetched && SdkState.configFetched && NetworkUtils.isNetworkAvailable(context)) {
            AttrLog.logMessage("network back, start track");
            Dispatcher.getInstance().logEvent("START_ON_NETWORK", "Start track on network change", "info");
            AttrTracker.startInnerTrack();
        }
    }
}
