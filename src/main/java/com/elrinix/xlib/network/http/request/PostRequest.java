/*
 * Sends a POST whose body is the RequestBody set on the builder, or an empty body when none was
 * set; query values still go on the url through RequestBuilder. Body copying and the empty
 * fallback live in BodyRequest, so this class only supplies the method.
 */
package com.elrinix.xlib.network.http.request;

import com.elrinix.xlib.network.http.HttpClient2;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * http协议中的post,
 * 其参数(Query参数）体现在URL上，统一用 RequestBuilder.addQueryParam()方法进行设置
 * 提交的数据：在发送HTTP请求时，将数据存储于Body中，不需要与URL的'?'进行拼接,通过{@link BodyRequest}设置
 * Notes: 使用时，采用链式调用，不要重复调用addQueryParam，否则每次都会调用HttpUrl的新建过程。
 * 更好的方案，定义一个局部变量params存放要上传的所有参数，再调用addQueryParams
 */

public final class PostRequest extends BodyRequest {
    public static final class Builder extends BodyRequestBuilder<Builder> {
        public Builder(HttpClient2 client) {
            super(client);
        }

        public Builder(PostRequest request) {
            super(request);
        }

        @Override
        public PostRequest build() {
            return new PostRequest(this);
        }
    }

    public PostRequest(Builder builder) {
        super(builder);
    }

    @Override
    public final RequestBuilder newBuilder() {
        return new Builder(this);
    }

    @Override
    protected final Request buildRequest(RequestBody body) {
        // The body passed in comes from BodyRequest.createRequestBody and is never null, which
        // OkHttp requires for POST.
        Request request = requestBuilder
                .method("POST", body)
                .build();
        return request;
    }
}
