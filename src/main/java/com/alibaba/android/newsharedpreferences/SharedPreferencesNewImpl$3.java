package com.alibaba.android.newsharedpreferences;

/**
 * Runnable that passes the stored instance and flag to SharedPreferencesNewImpl.access$4600 when
 * run.
 */
final class SharedPreferencesNewImpl$3 implements Runnable {
    final SharedPreferencesNewImpl impl;

    final boolean flag;

    SharedPreferencesNewImpl$3(SharedPreferencesNewImpl sharedPreferencesNewImpl, boolean flag) {
        this.impl = sharedPreferencesNewImpl;
        this.flag = flag;
    }

    @Override
    public final void run() {
        SharedPreferencesNewImpl.access$4600(this.impl, this.flag);
    }
}
