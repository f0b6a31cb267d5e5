/*
 * Stand-in for the Taobao agoo push SDK (com.taobao.agoo, not served): ICallback, the callback of
 * its bind and alias calls.
 */
package com.taobao.agoo;

public abstract class ICallback {

    public abstract void onSuccess();

    public abstract void onFailure(String errorCode, String errorMessage);
}
