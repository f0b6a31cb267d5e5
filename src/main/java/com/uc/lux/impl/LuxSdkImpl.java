/*
 * Process-wide singleton that routes SDK calls into the shared LuxRegistry: interceptors are added
 * to its collection and implementations are keyed by their getType() value, so registering a
 * second implementation with the same type replaces the first. Events go either to the one
 * implementation for a scene type or to every registered one.
 */
package com.uc.lux.impl;

import com.uc.lux.api.ILux;
import com.uc.lux.api.ILuxSDK;
import com.uc.lux.api.Interceptor;

import java.util.Iterator;
import java.util.Map;

public final class LuxSdkImpl implements ILuxSDK {
    private static final LuxSdkImpl instance = new LuxSdkImpl();

    public static LuxSdkImpl getInstance() {
        return instance;
    }

    @Override
    public final void addInterceptor(Interceptor interceptor) {
        LuxRegistry.getInstance().interceptors.add(interceptor);
    }

    @Override
    public final void addLuxImpl(ILux lux) {
        // A null lux throws here, since getType() is called before insertion.
        LuxRegistry.getInstance().luxImpls.put(lux.getType(), lux);
    }

    @Override
    public final void destory() {
        LuxRegistry registry = LuxRegistry.getInstance();
        if (registry.luxImpls != null) {
            // Calls destroy on each non-null implementation but leaves the entries in the
            // registry.
            Iterator<Map.Entry<String, ILux>> iter = registry.luxImpls.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ILux> entry = iter.next();
                ILux impl = entry.getValue();
                if (impl != null){
                    impl.destroy();
                }
            }
        }
    }

    @Override
    public final void onEvent(String sceneType, int eventId) {
        LuxRegistry registry = LuxRegistry.getInstance();
        if (registry.luxImpls != null) {
            ILux lux = registry.luxImpls.get(sceneType);
            if (lux != null) {
                lux.onEvent(eventId);
            }
        }
    }

    @Override
    public final void onEvent(int eventId) {
        LuxRegistry registry = LuxRegistry.getInstance();
        if (registry.luxImpls != null) {
            for (ILux lux : registry.luxImpls.values()) {
                lux.onEvent(eventId);
            }
        }
    }
}
