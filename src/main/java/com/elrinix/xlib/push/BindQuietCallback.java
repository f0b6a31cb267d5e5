/*
 * agoo bind callback whose success and failure handlers both do nothing, so any bind result passed
 * to it is discarded.
 */
package com.elrinix.xlib.push;

import com.taobao.agoo.ICallback;

public final class BindQuietCallback extends ICallback {
    final PushManager manager;

    public BindQuietCallback(PushManager manager) {
        this.manager = manager;
    }

    public final void onSuccess() {
    }

    public final void onFailure(String errorCode, String errorMessage) {
    }
}
