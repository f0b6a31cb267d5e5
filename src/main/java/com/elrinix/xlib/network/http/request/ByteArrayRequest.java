/*
 * Sends a byte array as the body of a POST. The builder holds the bytes and an optional media
 * type. initFromBuilder copies both and falls back to application/octet-stream when no type was
 * given, and createRequestBody wraps the bytes in a RequestBody.
 */
package com.elrinix.xlib.network.http.request;

import com.elrinix.xlib.network.http.HttpClient2;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Post application/octet-stream 流类形式请求
 * <p/>
 * 适合于提交Byte[]形式的数据，在发送HTTP请求时，解析成字节流，存储于Body，不需要与URL的'?'进行拼接，通过ByteArrayRequest.Builder设置
 */

public final class ByteArrayRequest extends BaseRequest {
    public static final class Builder extends RequestBuilder<Builder> {
        public byte[] content;
        MediaType mediaType;

        public Builder(HttpClient2 client) {
            super(client);
        }

        public Builder(ByteArrayRequest request) {
            super(request);
            this.content = request.content;
            this.mediaType = request.mediaType;
        }

        @Override
        public ByteArrayRequest build() {
            return new ByteArrayRequest(this);
        }
    }

    private static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    private byte[] content;
    private MediaType mediaType;

    public ByteArrayRequest(Builder builder) {
        super(builder);
    }

    @Override
    protected final void initFromBuilder(RequestBuilder builder) {
        Builder me = (Builder) builder;

        this.content = me.content;
        this.mediaType = me.mediaType;
        // The default is filled in here, so a Builder made by newBuilder carries the default type
        // onward rather than null.
        if (this.mediaType == null) {
            this.mediaType = DEFAULT_MEDIA_TYPE;
        }
    }

    @Override
    protected final RequestBody createRequestBody() {
        // Null or zero-length content sends an empty body with no media type, so any media type
        // set on the builder is dropped in that case.
        return this.content != null && this.content.length > 0 ?
                RequestBody.create(this.mediaType, this.content) :
                RequestBody.create(null, new byte[0]);
    }

    @Override
    public final RequestBuilder newBuilder() {
        return new Builder(this);
    }

    @Override
    protected final Request buildRequest(RequestBody body) {
        Request request = requestBuilder
                .method("POST", body)
                .build();
        return request;
    }

}
