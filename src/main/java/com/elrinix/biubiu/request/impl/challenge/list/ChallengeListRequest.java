/*
 * Loads one page of the challenge list. The ChallengeListRequestBean passed in carries the paging
 * cursor, the cursor direction and the page size. buildRequest sends these as query parameters of
 * a GET to the challenge list URL with common parameters added, and parseResponse maps the reply
 * to a ChallengeResponseBean.
 */
package com.elrinix.biubiu.request.impl.challenge.list;

import android.content.Context;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.request.core.BaseRequest;
import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.biubiu.request.impl.challenge.list.entity.ChallengeResponseBean;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.GetRequest;

/**
 * 挑战列表数据请求
 */
public final class ChallengeListRequest extends BaseRequest{

    public ChallengeListRequest(ChallengeListRequestBean requestBean, Context context) {
        super(requestBean, context);
    }

    @Override
    protected final INoneProguard parseResponse(String response) {
        return parseChallengeResponse(response);
    }

    @Override
    protected final GetRequest buildRequest() {
        // A null cursor is sent as "0". The method comes from the bean, so it is "next" unless the
        // Builder set another value, and size is turned into text, so the Builder's 8 is sent as
        // "8".
        return new GetRequest.Builder(HttpClient2.with(context))
                .setUrl(CommonParamsFacade.addCommonParams(ApiUrls.challengeListUrl))
                .addQueryParam("cursor", ((ChallengeListRequestBean) request).cursor != null ? ((ChallengeListRequestBean) request).cursor : "0")
                .addQueryParam("method", ((ChallengeListRequestBean) request).method)
                .addQueryParam("size", String.valueOf(((ChallengeListRequestBean) request).size))
                .build();
    }

    /**
     * 将字符串解析成 java bean
     */
    private static ChallengeResponseBean parseChallengeResponse(String response) {
        // Parse errors are printed and then swallowed, leaving null as the result for the caller
        // to check.
        ChallengeResponseBean tWidgetResponse = null;
        try {
            tWidgetResponse = (ChallengeResponseBean) JsonUtils
                    .fromJson(response, ChallengeResponseBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tWidgetResponse;
    }
}
