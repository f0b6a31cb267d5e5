/*
 * A Runnable that passes its stored context to NetworkMonitor.init when run.
 */
package com.elrinix.biubiu;

import android.content.Context;

final class NetworkMonitorInitTask implements Runnable {

    private final Context context;

    NetworkMonitorInitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        NetworkMonitor.init(this.context);
    }
}
