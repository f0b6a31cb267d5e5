/*
 * Runnable that calls refresh on the given config, which itself queues the fetch on that config's
 * executor.
 */
package com.elrinix.xlib.cms;

public final class RefreshTask implements Runnable {
    final CmsRemoteConfig remote;

    public RefreshTask(CmsRemoteConfig remote) {
        this.remote = remote;
    }

    @Override
    public final void run() {
        this.remote.refresh();
    }
}
