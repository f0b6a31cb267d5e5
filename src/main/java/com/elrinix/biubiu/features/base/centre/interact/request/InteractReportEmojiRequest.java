/*
 * Casts emoji votes for one item. The itemId and an optional reco id go in the query, and the
 * emoji counts go in a JSON body built from InteractEmojiDataBean under the fixed vote id
 * "like_by_emoji". The constructor rejects an empty itemId or an empty count map before storing
 * anything. parseResponse returns the reply only when it is non-empty.
 */
package com.elrinix.biubiu.features.base.centre.interact.request;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.features.base.centre.base.request.BizJsonPostRequest;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.biubiu.features.base.centre.interact.request.bean.InteractEmojiDataBean;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.xlib.json.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Report emoji request to interact
 */
public final class InteractReportEmojiRequest extends BizJsonPostRequest {

    /***********************************************************
     * Field
     ***********************************************************/

    private String itemId;

    private String recoId;

    private HashMap<String, Integer> emojiCountMap;

    /***********************************************************
     * Constructor
     ***********************************************************/

    public InteractReportEmojiRequest(String itemId,
                                      String recoId,
                                      HashMap<String, Integer> emojiCountMap,
                                      IBizResponseCallback<String> callback) {
        super(callback);
        // The checks run in order, so a call where both itemId and the map are empty reports only
        // the itemId message; either failure leaves all three fields null.
        if (StringUtil.isEmpty(itemId)) {
            AssertUtil.check(false, "itemId is null");
        } else if (CollectionUtil.isMapEmpty(emojiCountMap)) {
            AssertUtil.check(false, "emojiCountMap is null");
        } else {
            this.recoId = recoId;
            this.itemId = itemId;
            this.emojiCountMap = emojiCountMap;
        }
    }

    /***********************************************************
     * Override Function
     ***********************************************************/

    @Override
    protected final String getUrl() {
        return ApiUrls.interactHost + "/api/v1/rockets/castVote";
    }

    @Override
    protected final HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("item_id", itemId);
        if (StringUtil.isNotEmpty(recoId)) {
            params.put("reco_id", recoId);
        }
        return params;
    }

    @Override
    protected final String getBody() {
        String body = "";
        // When the map is empty or null, the initial empty body string is returned unchanged.
        if (!CollectionUtil.isMapEmpty(emojiCountMap)) {
            InteractEmojiDataBean bean = new InteractEmojiDataBean();
            // Each map entry becomes one option, with the key as optionId and the value as
            // castCount. For example, {"smile": 2, "heart": 1} yields two options in HashMap
            // iteration order. A null count would throw NullPointerException when unboxed into the
            // int field.
            for (Map.Entry<String, Integer> entry : emojiCountMap.entrySet()) {
                InteractEmojiDataBean.EmojiOption option = new InteractEmojiDataBean.EmojiOption();
                option.optionId = entry.getKey();
                option.castCount = entry.getValue();
                bean.castVoteRequest.options.add(option);
            }
            body = JsonUtils.toJson(bean, InteractEmojiDataBean.class);
        }
        return body;
    }

    @Override
    protected final Object parseResponse(String data) throws Exception {
        // An empty reply is treated as failure; any other text is returned as is, without parsing.
        if (StringUtil.isEmpty(data)) {
            throw new Exception("data is null");
        }
        return data;
    }
}
