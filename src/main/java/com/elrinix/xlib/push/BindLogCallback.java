package com.elrinix.xlib.push;

import android.util.Log;

import com.taobao.agoo.e;

public final class BindLogCallback extends e {
    final PushManager manager;

    public BindLogCallback(PushManager manager) {
        this.manager = manager;
    }

    public final void a() {
    }

    /**
     * Only the first argument is logged; the second is ignored.
     */
    public final void a(String s, String s1) {
        Log.e("push_shell", "on Bind onFailure:" + s);
    }
}
