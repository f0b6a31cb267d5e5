package com.elrinix.xlib.network.http.callback;

import okhttp3.s;

public abstract class ResponseCallback<T> {

    public abstract T parseResponse(s response, int code);

    public abstract void onSuccess(T payload, int code);

    public abstract void onFail(Exception e);

}
