/*
 * Builder side of ParamsRequest, keeping params in insertion order. Both constructors leave params
 * non-null: a fresh builder starts empty, and one made from a request copies its map.
 */
package com.elrinix.xlib.network.http.request;

import com.elrinix.xlib.network.http.HttpClient2;

import java.util.LinkedHashMap;

/**
 * 包含param的requestBuilder 基类
 */

public abstract class ParamsRequestBuilder<T extends ParamsRequestBuilder> extends RequestBuilder<T> {

    protected LinkedHashMap<String, String> params;

    public ParamsRequestBuilder(HttpClient2 client) {
        super(client);
        params = new LinkedHashMap<>();
    }

    public ParamsRequestBuilder(ParamsRequest request) {
        super(request);

        if (request.params != null) {
            params = new LinkedHashMap<>(request.params);
        } else {
            params = new LinkedHashMap<>();
        }
    }
}
