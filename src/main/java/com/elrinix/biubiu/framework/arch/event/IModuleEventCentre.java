/*
 * Adds registration to the sender contract: one receiver can be registered for several event
 * classes at once, and unregistering drops all of them together.
 */
package com.elrinix.biubiu.framework.arch.event;

public interface IModuleEventCentre extends IModuleEventSender {
    /**
     * 事件类型注册，可以注册多种事件
     */
    void register(IModuleEventReceiver receiver, Class<? extends IModuleEvent>... clazzes);

    /**
     * 事件类型注销，所有事件一起注销
     */
    void unregister(IModuleEventReceiver receiver);
}
