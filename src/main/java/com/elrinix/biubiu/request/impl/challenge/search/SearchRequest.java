/*
 * Searches challenges by keyword. buildRequest sends a cached GET to the publish battle URL with
 * action=search, the keyword as key, and the page number. It also records the keyword in a field,
 * and parsing copies that keyword into the result's searchkey, so each result carries the keyword
 * it was searched with.
 */
package com.elrinix.biubiu.request.impl.challenge.search;

import android.content.Context;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.request.core.BaseRequest;
import com.elrinix.biubiu.request.impl.challenge.list.entity.ChallengeResponseBean;
import com.elrinix.biubiu.request.impl.challenge.search.entity.SearchParams;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.GetRequest;

/**
 * @Desc: 话题搜索接口
 */
public final class SearchRequest extends com.elrinix.biubiu.request.core.BaseRequest<SearchParams, ChallengeResponseBean> {

    public SearchRequest(SearchParams data, Context context) {
        super(data, context);
    }

    private String keyword;

    @Override
    public final GetRequest buildRequest() {
        // Stored for parseSearchResult; it is set here, before any response arrives.
        keyword = request.keyword;
        // The page is sent as decimal text; e.g. page 2 becomes "2".
        return new GetRequest.Builder(HttpClient2.with(context))
                .setUrl(CommonParamsFacade.addCommonParams(ApiUrls.battleUrlFromPublish))
                .addQueryParam("action", "search")
                .addQueryParam("key", keyword)
                .addQueryParam("page", String.valueOf(request.page))
                .enableCache()
                .build();
    }

    @Override
    public final ChallengeResponseBean parseResponse(String data) {
        return parseSearchResult(data);
    }

    private ChallengeResponseBean parseSearchResult(String data) {
        ChallengeResponseBean challengeResponseBean = null;
        try {
            // Any exception thrown by parsing or by setting searchkey leaves the result null.
            challengeResponseBean = JsonUtils.fromJson(data, ChallengeResponseBean.class);
            challengeResponseBean.searchkey = keyword;
        } catch (Exception e) {
            //ignore
        }
        return challengeResponseBean;
    }
}
