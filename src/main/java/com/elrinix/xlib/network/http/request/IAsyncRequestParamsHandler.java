/*
 * Single-method callback handed a map of query parameters, key to value.
 */
package com.elrinix.xlib.network.http.request;

import java.util.Map;

/**
 * 用于异步添加URL Query参数
 */

public interface IAsyncRequestParamsHandler {
    void onHandleParams(Map<String, String> queryParams);
}
