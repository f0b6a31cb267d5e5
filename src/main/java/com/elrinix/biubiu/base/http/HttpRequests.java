/*
 * Hands out request builders that all share one HttpClient2 and one request processor. Every
 * builder gets the URL-rewriting processor, so each request's URL gets the common parameters added
 * before it is sent.
 */
package com.elrinix.biubiu.base.http;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.IRequestProcessor;
import com.elrinix.xlib.network.http.request.GetRequest;
import com.elrinix.xlib.network.http.request.HttpRequest;
import com.elrinix.xlib.network.http.request.PostMultiPartFormRequest;

import java.io.File;
import java.util.ArrayList;

public final class HttpRequests {
    /**
     * Both objects are created when this class first loads and are shared by every request. The
     * client takes AppGlobals.getContext() at that moment, so the context must be set before any
     * method here is first called.
     */
    private static IRequestProcessor processor = new UrlRewriteProcessor();
    private static HttpClient2 client = new DefaultRequestClient();

    public static GetRequest.Builder get(final String url) {
        return new GetRequest.Builder(client).setUrl(url).setRequestProcessor(processor);
    }

    public static HttpRequest.HttpRequestBuilder postJson(final String url, final String json) {
        final HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder(HttpRequests.client).setUrl(url).setContentType("application/json;charset=utf-8");
        // The JSON string is assigned straight to the builder's body field. The content type set
        // above declares it as UTF-8 JSON.
        builder.body = json;
        return builder.setRequestProcessor(HttpRequests.processor);
    }

    public static PostMultiPartFormRequest.Builder uploadFile(final String url, final File file, final long offset, final long length) {
        final PostMultiPartFormRequest.Builder builder = new PostMultiPartFormRequest.Builder(HttpRequests.client).setUrl(url);
        // The part uses form field "file" and the file's own name as the filename. The offset and
        // length are passed through to the part unchanged.
        final PostMultiPartFormRequest.Part filePart = new PostMultiPartFormRequest.Part("file", file.getName(), file, offset, length);
        // A fresh builder may have no parts list yet, so one is created before the file part is
        // added.
        if (builder.parts == null) {
            builder.parts = new ArrayList<>();
        }
        builder.parts.add(filePart);
        return builder.setRequestProcessor(HttpRequests.processor);
    }

    private static final class DefaultRequestClient extends HttpClient2
    {
        protected DefaultRequestClient() {
            super(AppGlobals.getContext());
        }
    }
}
