package com.elrinix.xlib.openlogin.interf;

import android.util.SparseArray;

/**
 * 命令结果回调。result 的 key 0 为结果码。
 */
public interface ICommandCallBack {
    void onCommandCallBack(int platformId, int commandId, SparseArray result);
}
