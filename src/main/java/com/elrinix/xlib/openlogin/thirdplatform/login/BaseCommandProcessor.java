/*
 * Base for platform command processors that keeps callbacks in lists keyed by command id.
 * Subclasses register callbacks and hand login results to notifyCallBacks, which delivers them
 * once. processCommand itself handles only command 1, which forwards an activity result to
 * handleCommand, and command 2, which drops all callbacks and then calls onReset.
 */
package com.elrinix.xlib.openlogin.thirdplatform.login;

import android.content.Context;
import android.util.SparseArray;

import com.elrinix.xlib.openlogin.interf.ICommandCallBack;
import com.elrinix.xlib.openlogin.interf.ICommandProcessor;
import com.elrinix.xlib.openlogin.thirdplatform.config.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 命令处理基类，按命令保存回调
 */

public abstract class BaseCommandProcessor implements ICommandProcessor{

    /**
     * Maps a command id to the callbacks waiting on it; within this class only id 3 is ever read
     * back.
     */
    private SparseArray<List<ICommandCallBack>> callbacks;
    private PlatformInfo platform;

    protected BaseCommandProcessor(PlatformInfo info){
        callbacks = new SparseArray<>();
        platform = info;
    }

    @Override
    public Object processCommand(Context context, int commandId, Object param, ICommandCallBack callBack) {
        // Stays null for unknown commands, so a subclass that calls this can tell the base did not
        // handle the command.
        Boolean subHandleResult = null;
        if (commandId == 1) {
            // Activity 结果
            handleCommand(context, param);
            subHandleResult = true;
        } else if (commandId == 2) {
            // 重置，清除所有回调
            callbacks.clear();
            // Callbacks are cleared before onReset runs, so the subclass hook already sees an
            // empty registry.
            onReset();
            subHandleResult = true;
        }

        return subHandleResult;
    }

    protected void handleCommand(Context context, Object parm) {
    };

    protected void onReset() {
    };

    /**
     * Creates the list on first use; a callback already present (by equals) is not added again, so
     * registering twice still gives one reply.
     */
    protected final void registerCallBack(int commandId, ICommandCallBack task) {
        List<ICommandCallBack> taskList;

        taskList = callbacks.get(commandId);

        if (taskList == null) {
            taskList = new ArrayList<>();
            callbacks.put(commandId, taskList);
        }

        if (!taskList.contains(task)) {
            taskList.add(task);
        }
    }

    protected final void notifyCallBacks(SparseArray array) {
        // 通知登录命令注册的回调，通知后移除
        List<ICommandCallBack> cbList = callbacks.get(3);

        if (cbList != null) {
            ICommandCallBack cb;
            final int count = cbList.size();
            for (int i = 0; i < count; i++) {
                cb = cbList.get(i);
                if (cb != null) {
                    cb.onCommandCallBack(getPlatformId(),
                            3, array);
                }
            }

            // Removing the list after delivery means a later result reaches only callbacks
            // registered after this one.
            callbacks.remove(3);
        }
    }

    final public int getPlatformId(){
        // Returns -1 when no PlatformInfo was given.
        return platform != null ? platform.type : -1;
    }

}
