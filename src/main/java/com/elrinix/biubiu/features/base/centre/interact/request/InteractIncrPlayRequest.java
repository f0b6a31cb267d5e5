/*
 * Reports one play of an item as a POST whose data travels entirely in query parameters, with no
 * body. The constructor captures the item, its owner, the optional recommendation id, the display
 * type and the play sequence number. getParams maps these to wire keys, and createBuilder adjusts
 * retry and connect timeout for this call alone. The reply string is passed back unchanged.
 */
package com.elrinix.biubiu.features.base.centre.interact.request;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.features.base.centre.base.request.BizJsonPostRequest;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.xlib.network.http.request.RequestBuilder;

import java.util.HashMap;

/**
 * Report video play request to interact
 */
public final class InteractIncrPlayRequest extends BizJsonPostRequest {

    /***********************************************************
     * Field
     ***********************************************************/

    private String recoId;

    private String itemUserId;

    private String itemId;

    private String outType;

    private int sequenceVv;

    /***********************************************************
     * Constructor
     ***********************************************************/

    public InteractIncrPlayRequest(String itemId,
                                   String itemUserId,
                                   String recoId,
                                   String displayType,
                                   int sequenceVv,
                                   IBizResponseCallback<String> callback) {
        super(callback);
        // When itemId is empty, AssertUtil.check is called with false and every field keeps its
        // default: null strings and a sequenceVv of 0.
        if (StringUtil.isEmpty(itemId)) {
            AssertUtil.check(false, "itemId is empty");
        } else {
            this.recoId = recoId;
            this.itemUserId = itemUserId;
            this.itemId = itemId;
            this.outType = displayType;
            this.sequenceVv = sequenceVv;
        }
    }

    /***********************************************************
     * Override Function
     ***********************************************************/

    @Override
    protected final RequestBuilder createBuilder() {
        // Starts from the base builder and overrides two settings: one retry, and 45 * 1000 =
        // 45000 passed to setConnectTimeout.
        RequestBuilder builder = super.createBuilder();
        builder.setRetryCount(1);
        builder.setConnectTimeout(45 * 1000);
        return builder;
    }

    @Override
    protected final String getUrl() {
        return ApiUrls.interactHost + "/api/v1/rockets/incrPlay";
    }

    @Override
    protected final HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("itemId", itemId);
        params.put("itemUserId", itemUserId);
        // reco_id is added only when recoId is non-empty, while out_type and sequence_vv are
        // always sent; for example, a sequenceVv of 3 goes out as "3".
        if (StringUtil.isNotEmpty(recoId)) {
            params.put("reco_id", recoId);
        }
        params.put("out_type", outType);
        params.put("sequence_vv", String.valueOf(sequenceVv));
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
