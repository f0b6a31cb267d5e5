/*
 * Remote side of a centre. doAction sends one item with an action code and reports through
 * ActionCallback, and readData fetches the items for the given ids through ReadCallback.
 */
package com.elrinix.biubiu.features.base.centre.base;

import java.util.List;

/**
 * 提供更新接口
 */
public interface IRemoteCentre<T extends ICentreData> {

    void doAction(int actionType, T data, ActionCallback<T> callback);

    void readData(ReadCallback<T> callback, String... ids);

    interface ActionCallback<T> {

        void onSuccess(T data);

        void onFailed(int errorCode, String errorMsg);
    }

    interface ReadCallback<T> {

        void onSuccess(List<T> data);

        void onFailed(int errorType, String errorMsg);
    }
}
