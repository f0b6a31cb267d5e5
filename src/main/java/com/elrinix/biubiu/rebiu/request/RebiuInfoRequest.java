/*
 * Fetches Rebiu info for one item. The request value is the item id, sent as the itemId query
 * parameter of a cached GET to the Rebiu info URL after common parameters are added. The body is
 * parsed into a RebiuInfoResponseBean, and a parse failure yields null, which the base request
 * passes to its listener like any other result.
 */
package com.elrinix.biubiu.rebiu.request;

import android.content.Context;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.rebiu.bean.RebiuInfoResponseBean;
import com.elrinix.biubiu.request.core.BaseRequest;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.GetRequest;

/**
 * @Desc: Rebiu信息请求
 */
public final class RebiuInfoRequest extends BaseRequest<String, RebiuInfoResponseBean> {

    public RebiuInfoRequest(String request, Context context) {
        super(request, context);
    }

    @Override
    public final GetRequest buildRequest() {
        String data = request;
        return new GetRequest.Builder(HttpClient2.with(context)).setUrl(CommonParamsFacade.addCommonParams(ApiUrls.rebiuInfoUrl))
                .addQueryParam("itemId", data)
                .enableCache()
                .build();
    }

    @Override
    public final RebiuInfoResponseBean parseResponse(String body) {
        return parseRebiuInfo(body);
    }

    /**
     * Any throwable from JSON parsing is swallowed, so callers must expect null for a body that
     * cannot be parsed.
     */
    private static RebiuInfoResponseBean parseRebiuInfo(String body) {
        RebiuInfoResponseBean rebiuInfoResponseBean = null;
        try {
            rebiuInfoResponseBean = JsonUtils.fromJson(body, RebiuInfoResponseBean.class);
        } catch (Throwable throwable) {
            //  ignore
        }
        return rebiuInfoResponseBean;
    }
}
