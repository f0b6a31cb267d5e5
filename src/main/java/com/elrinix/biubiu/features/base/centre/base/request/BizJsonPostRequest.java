/*
 * Builds business POST requests whose body is the JSON string from getBody, fitted into the
 * execute flow of BizRequest, which adds the URL, common parameters and query parameters after
 * createBuilder returns.
 */
package com.elrinix.biubiu.features.base.centre.base.request;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.HttpRequest;
import com.elrinix.xlib.network.http.request.RequestBuilder;

public abstract class BizJsonPostRequest<T> extends BizRequest<T> {

    public BizJsonPostRequest(IBizResponseCallback<T> bizResponseCallback) {
        super(bizResponseCallback);
    }


    @Override
    protected RequestBuilder createBuilder() {
        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder(HttpClient2.with(AppGlobals.getContext()));
        // getBody runs each time execute calls createBuilder; an empty or null result leaves the
        // builder with neither a body nor the JSON content type.
        String json = getBody();
        if (StringUtil.isNotEmpty(json)) {
            builder.body = json;
            builder.setContentType("application/json");
        }
        return builder;
    }

    protected abstract String getBody();

}
