/*
 * Sends a like-related operation on an item to the likeOp endpoint using query parameters only,
 * and parses the reply into an InteractLikeDataBean. LikeOpType supplies the code for the op
 * parameter. The constructor copies that code out, so the enum itself is not kept.
 */
package com.elrinix.biubiu.features.base.centre.interact.request;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.features.base.centre.base.request.BizJsonPostRequest;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.biubiu.features.base.centre.interact.request.bean.InteractLikeDataBean;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.xlib.json.JsonUtils;

import java.util.HashMap;

/**
 * Report like operation to interact
 */
public final class InteractReportLikeRequest extends BizJsonPostRequest {

    /***********************************************************
     * Inner
     ***********************************************************/

    public enum LikeOpType {
        /**
         * Each constant carries the string sent as op: LIKE "1", UNLIKE "2", CANCEL_LIKE "3",
         * CANCEL_UNLIKE "4". Reordering the constants does not change these codes, but editing the
         * strings does.
         */
        LIKE("1"), UNLIKE("2"), CANCEL_LIKE("3"), CANCEL_UNLIKE("4");

        LikeOpType(String typeValue) {
            this.value = typeValue;
        }

        String value;
    }

    /***********************************************************
     * Field
     ***********************************************************/

    private String itemId;

    private String authorId;

    private String opValue;

    /***********************************************************
     * Constructor
     ***********************************************************/

    public InteractReportLikeRequest(
        String itemId, String authorId, LikeOpType opType, IBizResponseCallback<InteractLikeDataBean> callback) {
        super(callback);
        // The checks run in the order itemId, authorId, opType; only the first failure is
        // reported, and it leaves all three fields null.
        if (StringUtil.isEmpty(itemId)) {
            AssertUtil.check(false, "itemId is null");
        } else if (StringUtil.isEmpty(authorId)) {
            AssertUtil.check(false, "authorId is null");
        } else if (opType == null) {
            AssertUtil.check(false, "opType is null");
        } else {
            this.itemId = itemId;
            this.authorId = authorId;
            this.opValue = opType.value;
        }
    }

    /***********************************************************
     * Override Function
     ***********************************************************/

    @Override
    protected final String getUrl() {
        return ApiUrls.interactHost + "/api/v1/rockets/likeOp";
    }

    @Override
    protected final HashMap<String, String> getParams() {
        // The enum's code, for example "3" for CANCEL_LIKE, is sent as op, and authorId goes out
        // under the key itemUserId.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("itemId", itemId);
        params.put("op", opValue);
        params.put("itemUserId", authorId);
        return params;
    }

    @Override
    protected final String getBody() {
        return null;
    }

    @Override
    protected final Object parseResponse(String data) throws Exception {
        // An empty reply throws; otherwise JsonUtils.fromJson maps the JSON onto the bean, whose
        // only field is likeStatus.
        if (StringUtil.isEmpty(data)) {
            throw new Exception("data is null");
        }
        return JsonUtils.fromJson(data, InteractLikeDataBean.class);
    }
}
