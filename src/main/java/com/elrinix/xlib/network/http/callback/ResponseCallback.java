/*
 * Typed callback contract: parseResponse turns a response and its status code into T, which is
 * handed to onSuccess; errors go to onFail.
 */
package com.elrinix.xlib.network.http.callback;

import okhttp3.Response;

public abstract class ResponseCallback<T> {

    public abstract T parseResponse(Response response, int code);

    public abstract void onSuccess(T payload, int code);

    public abstract void onFail(Exception e);

}
