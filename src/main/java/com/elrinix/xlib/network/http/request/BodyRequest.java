/*
 * Base for requests that carry a caller-supplied RequestBody: the body comes from the builder, and
 * when none was set an empty body with no media type is sent.
 */
package com.elrinix.xlib.network.http.request;

import okhttp3.RequestBody;

/**
 * 包含body的request基类
 */

public abstract class BodyRequest<T extends BodyRequestBuilder> extends BaseRequest {
    protected RequestBody body;

    public BodyRequest(T builder) {
        super(builder);
    }

    @Override
    protected final void initFromBuilder(RequestBuilder builder) {
        this.body = ((BodyRequestBuilder) builder).body;
    }

    @Override
    protected final RequestBody createRequestBody() {
        return this.body != null ? this.body : RequestBody.create(null, new byte[0]);
    }
}
