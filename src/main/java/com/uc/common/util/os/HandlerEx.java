package com.uc.common.util.os;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler with a name, shown by toString so that a handler can be told apart in logs.
 */
public class HandlerEx extends Handler {
    private final String name;

    public HandlerEx(String name, Looper looper) {
        super(looper);
        this.name = name;
    }

    @Override  // java.lang.Object
    public String toString() {
        return "HandlerEx (" + this.name + ") {}";
    }
}
