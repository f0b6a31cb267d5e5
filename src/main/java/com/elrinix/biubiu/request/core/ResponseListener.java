package com.elrinix.biubiu.request.core;

/**
 * 网络请求结果回调
 *
 * @param <T>
 */
public interface ResponseListener<T> {
    /**
     * 网络请求结果回调
     */
    void onResponse(T result);
}
