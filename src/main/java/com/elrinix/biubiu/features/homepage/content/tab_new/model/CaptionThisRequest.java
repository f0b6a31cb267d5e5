/*
 * Fetches a caption list with a GET request and parses the JSON body into CaptionThisBean objects
 * for caching. The base request builds the call from getUrl and getParams and passes the raw body
 * to parseResponse. Every kept item is stamped with one shared request time, its position, and the
 * response's top-level caption.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.model;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.features.base.centre.base.request.BizGetRequest;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.json.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class CaptionThisRequest extends BizGetRequest {

    public CaptionThisRequest(IBizResponseCallback responseCallback) {
        super(responseCallback);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.captionThisListUrl;
    }

    @Override
    protected HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("method", "pre");
        // Seven matches the seven-row limit applied when the cached table is read back.
        params.put("size", "7");
        return params;
    }

    @Override
    protected Object parseResponse(String data) throws Exception {
        if (StringUtil.isEmpty(data)) {
            throw new Exception("data is null");
        }
        JSONObject jsonObject = new JSONObject(data);
        String itemJson = jsonObject.optString("items");
        // optString returns "" rather than null for a missing key, so an absent caption reaches
        // every item as an empty string.
        String caption = jsonObject.optString("caption");
        List<CaptionThisBean> items = JsonUtils.fromJsonList(itemJson, CaptionThisBean.class);
        // A blank body, or an items value that yields no beans, is reported by throwing. If
        // filtering later removes every item, an empty list is returned instead.
        if (CollectionUtil.isCollectionEmpty(items)) {
            throw new Exception("items is null");
        }
        long reqTime = System.currentTimeMillis();
        // Only items with an id and a preview url are kept
        List<CaptionThisBean> newItems = new ArrayList<>();
        for (CaptionThisBean captionThisBean : items) {
            if (captionThisBean == null
                    || StringUtil.isEmpty(captionThisBean.getId())
                    || StringUtil.isEmpty(captionThisBean.getPreviewUrl())) {
                continue;
            }
            newItems.add(captionThisBean);
        }
        for (int i = 0; i < newItems.size(); i++) {
            CaptionThisBean captionThisBean = newItems.get(i);
            // Indices follow the filtered list: for [a, b without a previewUrl, c], a gets 0 and c
            // gets 1.
            captionThisBean.setSortIndex(i);
            captionThisBean.setReqtime(reqTime);
            captionThisBean.setParentCaption(caption);
        }
        return newItems;
    }
}
