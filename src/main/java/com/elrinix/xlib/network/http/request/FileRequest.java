/*
 * Sends one file as the body of a POST. The builder holds the File and an optional media type.
 * initFromBuilder copies both and falls back to application/octet-stream. createRequestBody wraps
 * the file in a RequestBody, whose bytes OkHttp reads from disk only when the request is written.
 */
package com.elrinix.xlib.network.http.request;

import com.elrinix.xlib.network.http.HttpClient2;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 提交的数据，属于Byte[]类型的，在发送HTTP请求时，解析成字节流，存储于Body，不需要与URL的'?'进行拼接.
 * 此类只适合于提交单文件Post请求,多文件多参数上传，请使用 {@link PostMultiPartFormRequest}
 */

public final class FileRequest extends BaseRequest {
    public static final class Builder extends RequestBuilder<Builder> {
        public File file;
        MediaType mediaType;

        public Builder(HttpClient2 client) {
            super(client);
        }

        public Builder(FileRequest request) {
            super(request);
            this.file = request.file;
            this.mediaType = request.mediaType;
        }

        @Override
        public FileRequest build() {
            return new FileRequest(this);
        }
    }

    private static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    private File file;
    private MediaType mediaType;

    public FileRequest(Builder builder) {
        super(builder);
    }

    @Override
    protected final void initFromBuilder(RequestBuilder builder) {
        Builder me = (Builder) builder;

        this.file = me.file;
        this.mediaType = me.mediaType;
        if (this.mediaType == null) {
            this.mediaType = DEFAULT_MEDIA_TYPE;
        }
    }

    @Override
    protected final RequestBody createRequestBody() {
        // A null file gives an empty body with no media type. Nothing here checks that the file
        // exists, so a missing file only fails once the body is written.
        return this.file != null ?
                RequestBody.create(this.mediaType, this.file) :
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
