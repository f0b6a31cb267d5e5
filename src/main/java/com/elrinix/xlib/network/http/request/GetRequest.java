/*
 * Builds a GET request with no body. Parameters must already be in the url, added through the
 * builder's query methods. The builder adds no fields of its own and only carries the shared
 * RequestBuilder settings.
 */
package com.elrinix.xlib.network.http.request;

import com.elrinix.xlib.network.http.HttpClient2;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * http协议中的get，其参数(Query参数）体现在URL上，统一用 RequestBuilder.addQueryParam()方法进行设置
 */

public final class GetRequest extends BaseRequest {
    public static final class Builder extends RequestBuilder<Builder> {
        public Builder(HttpClient2 client) {
            super(client);
        }

        public Builder(GetRequest request) {
            super(request);
        }

        @Override
        public GetRequest build() {
            return new GetRequest(this);
        }
    }

    public GetRequest(Builder builder) {
        super(builder);
    }

    @Override
    protected final void initFromBuilder(RequestBuilder builder) {
        // GET has no extra fields to copy.
    }

    @Override
    public final RequestBuilder newBuilder() {
        return new Builder(this);
    }

    @Override
    protected final RequestBody createRequestBody() {
        return null;
    }

    @Override
    protected final Request buildRequest(RequestBody body) {
        // null is passed instead of the body argument because OkHttp rejects a non-null body for
        // GET.
        Request request = requestBuilder
                .method("GET", null)
                .build();
        return request;
    }

}
