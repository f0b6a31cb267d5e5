/*
 * Base for requests with key and value params; initFromBuilder copies the builder's map into a new
 * LinkedHashMap, keeping insertion order, or leaves params null when the builder's map is null.
 */
package com.elrinix.xlib.network.http.request;

import java.util.LinkedHashMap;

/**
 * 包含param的request 基类
 */

public abstract class ParamsRequest<T extends ParamsRequestBuilder> extends BaseRequest<T> {
    protected LinkedHashMap<String, String> params;

    public ParamsRequest(T builder) {
        super(builder);
    }

    /**
     * 初始化成员变量
     */
    @Override
    protected void initFromBuilder(T builder) {
        if (builder.params != null) {
            this.params = new LinkedHashMap<>(builder.params);
        }
    }

}
