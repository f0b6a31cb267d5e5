/*
 * Turns one page request into a follow-list HTTP call. It copies the item id, the cursor, the
 * aspect's direction and the fixed page size into a FollowRequestParams. It then runs a
 * RequestHandler, whose tab title picks the endpoint and whose callback receives the parsed
 * ResponseData.
 */
package com.elrinix.biubiu.features.profile.follow.repository;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.profile.follow.service.FollowRequestParams;
import com.elrinix.biubiu.features.profile.follow.service.FollowRequestService;
import com.elrinix.biubiu.request.core.ResponseListener;

public final class DefaultDataSourceLoader implements IDataSourceLoader<ResponseData> {

    DefaultDataSourceLoader() {
    }
    @Override
    public final void loadData(String tabTitle, String itemId, Aspect aspect, String cursor,
                               ResponseListener<ResponseData> callback) {

        FollowRequestParams.FollowRequestParamsBuilder builder = new FollowRequestParams.FollowRequestParamsBuilder();
        builder.itemId = itemId;
        builder.cursor = cursor;
        builder.method = aspect.direction;
        // PAGE_SIZE is 15, so the size parameter is always the string "15".
        builder.size = String.valueOf(PAGE_SIZE);
        FollowRequestParams followRequestParams = new FollowRequestParams((byte) 0);
        followRequestParams.itemId = builder.itemId;
        followRequestParams.cursor = builder.cursor;
        followRequestParams.method = builder.method;
        followRequestParams.size = builder.size;
        // The builder's entryType is never set here, so it stays 0.
        followRequestParams.entryType = builder.entryType;
        FollowRequestService.InstanceHolder.getInstance();
        new FollowRequestService.RequestHandler(tabTitle, followRequestParams, AppGlobals.getContext().getApplicationContext()).execute(callback);
    }
}
