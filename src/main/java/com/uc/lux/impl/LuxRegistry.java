package com.uc.lux.impl;

import com.uc.lux.api.ILux;
import com.uc.lux.api.Interceptor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide store of the interceptors and of the backends keyed by their type.
 */
public final class LuxRegistry {
    public final List<Interceptor> interceptors = new CopyOnWriteArrayList<Interceptor>();
    public final Map<String, ILux> luxImpls = new ConcurrentHashMap<String, ILux>();

    private static final class Holder {
        static final LuxRegistry instance = new LuxRegistry();
    }

    private LuxRegistry() {
    }

    public static LuxRegistry getInstance() {
        return Holder.instance;
    }
}
