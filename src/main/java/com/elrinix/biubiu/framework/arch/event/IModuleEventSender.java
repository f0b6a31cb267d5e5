package com.elrinix.biubiu.framework.arch.event;

public interface IModuleEventSender {
    /**
     * 发送事件
     *
     * @param event 模块事件
     */
    void sendEvent(IModuleEvent event);

    /**
     * 发送粘性事件
     *
     * @param event 模块事件
     */
    void sendStickyEvent(IModuleEvent event);

    /**
     * 移除并返回粘性事件
     */
    <T extends IModuleEvent> T removeStickyEvent(Class<T> eventType);

    /**
     * 清除粘性事件
     */
    void clearStickyEvent();
}
