/*
 * Reports a share of an item to the incrShare endpoint, sending the item id, the author id and an
 * optional reco id as query parameters with no body. The constructor requires a non-empty itemId
 * and authorId. The reply string is returned unchanged.
 */
package com.elrinix.biubiu.features.base.centre.interact.request;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.features.base.centre.base.request.BizJsonPostRequest;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.other.AssertUtil;

import java.util.HashMap;

/**
 * Report share request to interact
 */
public final class InteractReportShareRequest extends BizJsonPostRequest {

    /***********************************************************
     * Field
     ***********************************************************/

    private String recoId;

    private String authorId;

    private String itemId;

    /***********************************************************
     * Constructor
     ***********************************************************/

    public InteractReportShareRequest(
        String itemId, String authorId, String recoId, IBizResponseCallback<String> callback) {
        super(callback);
        // itemId is checked before authorId. On either failure AssertUtil.check is called with
        // false, and all three fields stay null, even a valid recoId.
        if (StringUtil.isEmpty(itemId)) {
            AssertUtil.check(false, "itemId is empty");
        } else if (StringUtil.isEmpty(authorId)) {
            AssertUtil.check(false, "authorId is empty");
        } else {
            this.recoId = recoId;
            this.authorId = authorId;
            this.itemId = itemId;
        }
    }

    /***********************************************************
     * Override Function
     ***********************************************************/

    @Override
    protected final String getUrl() {
        return ApiUrls.interactHost + "/api/v1/rockets/incrShare";
    }

    @Override
    protected final HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>(1);
        // authorId goes out under the key itemUserId. reco_id is added only when recoId is
        // non-empty, so an empty recoId and a null one send the same parameters.
        params.put("itemId", itemId);
        params.put("itemUserId", authorId);
        if (StringUtil.isNotEmpty(recoId)) {
            params.put("reco_id", recoId);
        }
        return params;
    }

    @Override
    protected final String getBody() {
        return null;
    }

    @Override
    protected final Object parseResponse(String data) {
        return data;
    }
}
