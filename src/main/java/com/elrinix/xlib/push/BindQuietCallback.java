package com.elrinix.xlib.push;

import com.taobao.agoo.e;

/**
 * Both outcomes are ignored and nothing is logged.
 */
public final class BindQuietCallback extends e {
    final PushManager manager;

    public BindQuietCallback(PushManager manager) {
        this.manager = manager;
    }

    public final void a() {
    }

    public final void a(String s, String s1) {
    }
}
