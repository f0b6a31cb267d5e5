package com.elrinix.biubiu.referrer;

import com.elrinix.common.util.collection.CollectionUtil;

/**
 * Registers each event handler of a map with the manager, under the same event key.
 */
public final class ReferrerHandlerVisitor implements CollectionUtil.MapVisitor<String, IReferrerEventHandler> {

    final ReferrerManager manager;

    public ReferrerHandlerVisitor(ReferrerManager manager) {
        this.manager = manager;
    }

    @Override
    public void walk(String event, IReferrerEventHandler handler) {
        manager.handlers.put(event, handler);
    }
}
