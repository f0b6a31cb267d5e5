/*
 * Stand-in for the Taobao agoo push SDK (com.taobao.agoo, not served), under the scrambled name
 * the app uses; in the SDK this is IRegister, the register callback: d_() is the success
 * (onSuccess), a(String,String) the failure.
 */
package com.taobao.agoo;

public abstract class f extends e {

    public abstract void d_();

    @Override
    public void a() {
        d_();
    }
}
