package com.elrinix.xlib.network.http.request;

import com.elrinix.xlib.network.http.HttpClient2;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Post 文本 body 的请求（如 json），body 与 Content-Type 通过 HttpRequestBuilder 设置。
 * 其参数(Query参数）体现在URL上，统一用 RequestBuilder.addQueryParam()方法进行设置
 */

public final class HttpRequest extends BodyRequest<HttpRequest.HttpRequestBuilder> {
    /**
     * body is text here; build() turns it into the RequestBody with the set content type.
     */
    public static final class HttpRequestBuilder extends BodyRequestBuilder<HttpRequestBuilder> {
        public String body;
        String contentType;

        public HttpRequestBuilder(HttpClient2 client) {
            super(client);
        }

        public HttpRequestBuilder(HttpRequest request) {
            // The text is not kept by the request; the copy carries its RequestBody.
            super(request);
        }

        public final HttpRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        @Override
        public HttpRequest build() {
            // Without text the RequestBody already held (from a copied request) is sent; with
            // neither, BodyRequest sends an empty body.
            if (this.body != null) {
                super.body = RequestBody.create(this.contentType != null ? MediaType.parse(this.contentType) : null, this.body);
            }
            return new HttpRequest(this);
        }
    }

    public HttpRequest(HttpRequestBuilder builder) {
        super(builder);
    }

    @Override
    public final RequestBuilder newBuilder() {
        return new HttpRequestBuilder(this);
    }

    @Override
    protected final Request buildRequest(RequestBody body) {
        Request request = requestBuilder
                .method("POST", body)
                .build();
        return request;
    }
}
