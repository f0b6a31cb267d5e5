/*
 * Retries the remote refresh after a failure. Two triggers drive it: connectivity broadcasts and a
 * Poller that fires every 300000 ms. Each trigger calls refresh only when an active network is
 * connected. They share lastCheckTime and retryInterval, which throttle attempts with a doubling
 * gap. start registers the connectivity receiver and starts the poller. stop only unregisters that
 * receiver, so callers cancel the poller themselves, as refresh and FetchKeysTask do.
 */
package com.elrinix.xlib.cms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkMonitor {
    BroadcastReceiver connectivityReceiver;
    Poller poller;

    private long lastCheckTime;
    /**
     * Doubles on every attempt and never shrinks. With lastCheckTime at 0 the first trigger passes
     * and the gap becomes 120000 ms. The next attempt needs more than 120000 ms, then more than
     * 240000 ms, and so on.
     */
    private long retryInterval = 60000L;
    Context context;

    public NetworkMonitor(Context context) {

        this.context = context;
        this.connectivityReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    long now = System.currentTimeMillis();
                    if (now - lastCheckTime > retryInterval) {
                        // The interval doubles even when no network turns out to be connected, so
                        // a check that finds no network still widens the gap.
                        retryInterval = retryInterval * 2;
                        lastCheckTime = now;

                        // Uses the monitor's stored context rather than the receiver's argument.
                        ConnectivityManager cm = (ConnectivityManager) NetworkMonitor.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm != null) {
                            NetworkInfo info = cm.getActiveNetworkInfo();
                            if (info != null) {
                                if (info.isConnected()) {
                                    CmsRemoteConfig.getInstance().refresh();
                                }
                            }
                        }
                    }
                }
            }
        };

        // Runs the same throttled check, so alarm and broadcast together share one interval.
        this.poller = new Poller(this.context, 300000L, new Runnable() {
            @Override public final void run() {
                long now = System.currentTimeMillis();
                if (now - lastCheckTime > retryInterval) {
                    retryInterval = retryInterval * 2;
                    lastCheckTime = now;

                    ConnectivityManager cm = (ConnectivityManager) NetworkMonitor.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null) {
                        NetworkInfo info = cm.getActiveNetworkInfo();
                        if (info != null) {
                            if (info.isConnected()) {
                                CmsRemoteConfig.getInstance().refresh();
                            }
                        }
                    }
                }
            }
        });
    }

    final void start() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(this.connectivityReceiver, filter);
        this.poller.start();
    }

    final void stop() {
        this.context.unregisterReceiver(this.connectivityReceiver);
    }
}
