/*
 * Stand-in for the Taobao agoo push SDK (com.taobao.agoo, not served): IRegister, the register
 * callback, with ICallback's onSuccess and onFailure.
 */
package com.taobao.agoo;

public abstract class IRegister extends ICallback {
}
