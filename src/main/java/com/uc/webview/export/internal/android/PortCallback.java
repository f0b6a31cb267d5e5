/*
 * A platform message callback tied to a web message port adapter. Incoming port messages are
 * received and ignored.
 */
package com.uc.webview.export.internal.android;

import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

final class PortCallback extends WebMessagePort.WebMessageCallback {

    PortCallback(WebMessagePortAdapter target) {
        owner = target;
    }

    @Override
    public final void onMessage(WebMessagePort port, WebMessage message) {}

    final WebMessagePortAdapter owner;
}
