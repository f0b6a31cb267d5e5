package com.elrinix.biubiu.features.base.centre.base.request;

/**
 * Description: 业务请求完成后的回调
 */
public interface IBizResponseCallback<T> {
    /**
     * 请求成功
     *
     * @param data 解析后的数据
     */
    void onSuccess(T data);

    /**
     * 请求失败
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    void onFail(int errorCode, String message);
}
