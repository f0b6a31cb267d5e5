/*
 * Stand-in for the Taobao agoo push SDK (com.taobao.agoo, not served), under the scrambled name
 * the app uses; in the SDK this is ICallback: a() is onSuccess(), a(String,String) is
 * onFailure(errorCode, errorMessage).
 */
package com.taobao.agoo;

public abstract class e {

    public abstract void a();

    public abstract void a(String errorCode, String errorMessage);
}
