/*
 * Builder side of BodyRequest, holding the RequestBody to send; when made from an existing request
 * it reuses that request's body object.
 */
package com.elrinix.xlib.network.http.request;

import com.elrinix.xlib.network.http.HttpClient2;

import okhttp3.RequestBody;

/**
 * 包含body的requestBuilder 基类
 */

public abstract class BodyRequestBuilder<T extends BodyRequestBuilder> extends RequestBuilder<T> {

    protected RequestBody body;

    public BodyRequestBuilder(HttpClient2 client) {
        super(client);
    }

    public BodyRequestBuilder(BodyRequest request) {
        super(request);
        this.body = request.body;
    }
}
