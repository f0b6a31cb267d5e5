/*
 * Fetches a challenge's introduction. The item id given to the constructor is held by the base
 * request and sent as the itemId query parameter of a GET to the challenge detail URL, with the
 * common parameters added. The reply text is then turned into a ChallengeIntroduceResponse.
 */
package com.elrinix.biubiu.request.impl.challenge.introduce;

import android.content.Context;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.request.core.BaseRequest;
import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.biubiu.request.impl.challenge.introduce.entity.ChallengeIntroduceResponse;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.GetRequest;

/**
 * 挑战玩法介绍请求
 */
public final class ChallengeIntroduceRequest extends BaseRequest {
    public ChallengeIntroduceRequest(String itemId, Context context) {
        super(itemId, context);
    }

    @Override
    protected final INoneProguard parseResponse(String response) {
        return parseIntroduceResponse(response);
    }

    @Override
    protected final GetRequest buildRequest() {
        // The cast holds because the constructor passes only a String item id to the base request.
        return new GetRequest.Builder(HttpClient2.with(context))
                .setUrl(CommonParamsFacade.addCommonParams(ApiUrls.challengeDetailUrl))
                .addQueryParam("itemId", (String) request)
                .build();
    }

    private static ChallengeIntroduceResponse parseIntroduceResponse(String response) {
        // Any parse exception is swallowed, so a malformed body yields null rather than an error,
        // and callers must handle null.
        ChallengeIntroduceResponse introduceResponse = null;
        try {
            introduceResponse = (ChallengeIntroduceResponse) JsonUtils
                    .fromJson(response, ChallengeIntroduceResponse.class);
        } catch (Exception e) {
        }
        return introduceResponse;
    }
}
