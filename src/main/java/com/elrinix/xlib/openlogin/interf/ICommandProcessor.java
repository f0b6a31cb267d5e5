package com.elrinix.xlib.openlogin.interf;

import android.content.Context;

/**
 * 第三方平台命令处理接口。返回 null 表示命令未处理。
 */
public interface ICommandProcessor {
    Object processCommand(Context context, int commandId, Object param, ICommandCallBack callBack);
}
