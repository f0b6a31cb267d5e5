/*
 * A handler bound to a looper the caller chooses, which keeps a reference to its web view provider
 * and ignores every message it receives.
 */
package com.uc.webview.export.internal.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MessageHandler extends Handler {

    MessageHandler(WebViewProvider target, Looper looper) {
        super(looper);
        owner = target;
    }

    @Override
    public final void handleMessage(Message message) {}

    final WebViewProvider owner;
}
