/*
 * Builds business GET requests. Subclasses supply only the URL, query parameters and response
 * parsing, because the request builder is fixed here to a GET builder bound to the application
 * context.
 */
package com.elrinix.biubiu.features.base.centre.base.request;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.GetRequest;
import com.elrinix.xlib.network.http.request.RequestBuilder;

/**
 * Description: GET 方式的业务请求
 */
public abstract class BizGetRequest<T> extends BizRequest<T> {

    public BizGetRequest(IBizResponseCallback<T> bizResponseCallback) {
        super(bizResponseCallback);
    }

    @Override
    protected final RequestBuilder createBuilder() {
        return new GetRequest.Builder(HttpClient2.with(AppGlobals.getContext()));
    }
}
