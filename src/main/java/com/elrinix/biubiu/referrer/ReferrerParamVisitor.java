package com.elrinix.biubiu.referrer;

import com.elrinix.common.util.collection.CollectionUtil;

import java.util.HashMap;

/**
 * Copies each decoded referrer entry into the stat parameters.
 */
public final class ReferrerParamVisitor implements CollectionUtil.MapVisitor<String, String> {

    final ReferrerManager manager;
    final HashMap<String, String> params;

    public ReferrerParamVisitor(ReferrerManager manager, HashMap<String, String> params) {
        this.manager = manager;
        this.params = params;
    }

    @Override
    public void walk(String key, String value) {
        params.put(key, value);
    }
}
