/*
 * Rebuilds each outgoing request with its full URL passed through
 * CommonParamsFacade.addCommonParams. A new request is built from the old one's builder, which
 * keeps everything except the URL.
 */
package com.elrinix.biubiu.base.http;

import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.xlib.network.http.IRequestProcessor;
import com.elrinix.xlib.network.http.request.BaseRequest;

final class UrlRewriteProcessor implements IRequestProcessor {
    @Override
    public final BaseRequest<?> proceed(final BaseRequest<?> baseRequest) {
        return baseRequest.newBuilder().setUrl(CommonParamsFacade.addCommonParams(baseRequest.getOkHttpRequest().url().toString())).build();
    }
}
