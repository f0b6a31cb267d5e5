/*
 * Fetches the top members of a topic item with a GET request and maps the JSON reply to
 * BillboardResponseBean. BaseRequest drives the flow: buildRequest supplies the URL and query
 * parameters from the BillboardRequestArgs passed at construction, and parseResponse turns the
 * body into the bean.
 */
package com.elrinix.biubiu.features.topic.billboard.request;

import android.content.Context;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.request.core.BaseRequest;
import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.GetRequest;

public final class  BillboardRequest extends BaseRequest {
    @Override
    protected final INoneProguard parseResponse(final String body) {
        return parseBillboard(body);
    }

    public BillboardRequest(final BillboardRequestArgs billboardRequestArgs, final Context context) {
        super(billboardRequestArgs, context);
    }

    @Override
    protected final com.elrinix.xlib.network.http.request.BaseRequest buildRequest() {
        // The shared parameters are added to the base URL first; method is fixed to pre, while
        // itemId and size are read from the args when the request is built.
        return new GetRequest.Builder(HttpClient2.with(this.context)).setUrl(CommonParamsFacade.addCommonParams(ApiUrls.topicTopMembersUrl)).addQueryParam("method", "pre").addQueryParam("itemId", ((BillboardRequestArgs) this.request).itemId).addQueryParam("size", String.valueOf(((BillboardRequestArgs) this.request).size)).build();
    }

    /**
     * Any Throwable during mapping gives null instead of propagating.
     */
    private static BillboardResponseBean parseBillboard(final String body) {
        BillboardResponseBean response;
        try {
            response = JsonUtils.fromJson(body, BillboardResponseBean.class);
        } catch (Throwable t) {
            response = null;
        }
        return response;
    }
}
