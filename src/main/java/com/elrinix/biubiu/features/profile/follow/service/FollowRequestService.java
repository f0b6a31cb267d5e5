/*
 * Builds and parses the HTTP GET for a follower or following list. RequestHandler decides the list
 * kind once, in its constructor, from the tab title. buildRequest then picks the URL, adds the
 * common parameters and the five query fields, and parseResponse turns the JSON body into
 * ResponseData. InstanceHolder holds a single FollowRequestService, created when the holder class
 * is first used.
 */
package com.elrinix.biubiu.features.profile.follow.service;

import android.content.Context;
import android.text.TextUtils;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.features.profile.follow.repository.ResponseData;
import com.elrinix.biubiu.request.core.BaseRequest;
import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.GetRequest;

import java.util.HashMap;
import java.util.Map;

public final class FollowRequestService {
    private FollowRequestService() {
    }

    public final static class InstanceHolder {
        private static final FollowRequestService INSTANCE = new FollowRequestService();

        public static FollowRequestService getInstance() {
            return INSTANCE;
        }
    }

    public static final class RequestHandler extends BaseRequest {
        enum FOLLOW_TYPE {
            FOLLOWER, FOLLOWING
        }

        /**
         * Any title other than the following-tab string, including null or empty, requests
         * followers.
         */
        private FOLLOW_TYPE followType = FOLLOW_TYPE.FOLLOWER;

        public RequestHandler(String tabTitle, FollowRequestParams followListRequestParams, Context mContext) {
            super(followListRequestParams, mContext);
            // Case is ignored, and a null context keeps the follower default.
            if (!TextUtils.isEmpty(tabTitle) && context != null &&
                tabTitle.equalsIgnoreCase(context.getResources().getString(R.string.title_following))) {
                followType = FOLLOW_TYPE.FOLLOWING;
            }
        }

        @Override
        protected final INoneProguard parseResponse(String resp) {
            return (ResponseData) JsonUtils.fromJson(resp, ResponseData.class);
        }

        @Override
        protected final com.elrinix.xlib.network.http.request.BaseRequest buildRequest() {
            String url = ApiUrls.fanListUrl;
            if (followType == FOLLOW_TYPE.FOLLOWING) {
                url = ApiUrls.followingListUrl;
            }

            // The common parameters go into the URL string; the request fields are added below as
            // query parameters.
            GetRequest.Builder builder = new GetRequest.Builder(HttpClient2.with(context)).setUrl(CommonParamsFacade.addCommonParams(url));

            Map<String, String> map = new HashMap<>();
            // The casts rely on request holding the FollowRequestParams given to the constructor.
            map.put("itemId", ((FollowRequestParams) request).itemId);
            map.put("cursor", ((FollowRequestParams) request).cursor);
            map.put("method", ((FollowRequestParams) request).method);
            map.put("size", ((FollowRequestParams) request).size);
            // entryType is sent as text, "0" when left unset.
            map.put("entryType", String.valueOf(((FollowRequestParams) request).entryType));

            return builder.addQueryParams(map).enableCache().build();
        }
    }
}
