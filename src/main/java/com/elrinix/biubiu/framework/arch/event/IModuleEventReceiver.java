/*
 * Callback that is handed each module event delivered to the receiver.
 */
package com.elrinix.biubiu.framework.arch.event;

public interface IModuleEventReceiver {
    void onEventReceived(IModuleEvent event);
}
