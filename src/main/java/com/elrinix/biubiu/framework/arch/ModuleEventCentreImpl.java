/*
 * The single module event centre that the lifecycle base activity, fragment and view use to
 * register receivers and to send, remove and clear events.
 */
package com.elrinix.biubiu.framework.arch;

import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.framework.arch.event.IModuleEventCentre;
import com.elrinix.biubiu.framework.arch.event.IModuleEventReceiver;

final class ModuleEventCentreImpl implements IModuleEventCentre {
    /**
     * Created when the class loads, so getInstance needs no locking and every caller shares this
     * instance.
     */
    private static final ModuleEventCentreImpl INSTANCE = new ModuleEventCentreImpl();

    static ModuleEventCentreImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The constructor is private so INSTANCE remains the only instance.
     */
    private ModuleEventCentreImpl() {
    }

    @Override
    public final void sendEvent(IModuleEvent event) {
    }

    @Override
    public final void sendStickyEvent(IModuleEvent event) {
    }

    @Override
    public final <T extends IModuleEvent> T removeStickyEvent(Class<T> eventType) {
        return null;
    }

    @Override
    public final void clearStickyEvent() {
    }

    @Override
    public final void register(IModuleEventReceiver receiver, Class<? extends IModuleEvent>[] typeList) {
    }

    @Override
    public final void unregister(IModuleEventReceiver receiver) {
    }
}
