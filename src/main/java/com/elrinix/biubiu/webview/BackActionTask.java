/*
 * Runs a container's back navigation when executed, doing nothing if the shared BridgeContext no
 * longer holds a container.
 */
package com.elrinix.biubiu.webview;

final class BackActionTask implements Runnable {
    final BridgeContext bridgeContext;

    BackActionTask(BridgeContext bridgeContext) {
        this.bridgeContext = bridgeContext;
    }

    @Override
    public final void run() {
        if (bridgeContext.container != null) {
            this.bridgeContext.container.back();
        }
    }
}
