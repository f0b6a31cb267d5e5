package com.elrinix.xlib.push;

import android.util.Log;

import com.taobao.agoo.ICallback;

public final class BindLogCallback extends ICallback {
    final PushManager manager;

    public BindLogCallback(PushManager manager) {
        this.manager = manager;
    }

    public final void onSuccess() {
    }

    /**
     * Only the error code is logged; the message is ignored.
     */
    public final void onFailure(String errorCode, String errorMessage) {
        Log.e("push_shell", "on Bind onFailure:" + errorCode);
    }
}
