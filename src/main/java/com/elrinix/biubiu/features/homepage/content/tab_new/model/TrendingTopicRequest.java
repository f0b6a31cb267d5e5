/*
 * Requests the trending-topic list with a GET and parses the JSON body into TrendingTopicBean
 * objects. Only items with an id and title are kept, and each is stamped with its position and a
 * shared request time for ordering in storage.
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

public final class TrendingTopicRequest extends BizGetRequest {

    public TrendingTopicRequest(IBizResponseCallback responseCallback) {
        super(responseCallback);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.trendingUrl;
    }

    @Override
    protected HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("method", "pre");
        // Seven matches the limit 7 in TrendingTopicDao.getAll.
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
        List<TrendingTopicBean> items = JsonUtils.fromJsonList(itemJson, TrendingTopicBean.class);
        // A blank body, or an items value that yields no beans, is reported by throwing. A list
        // emptied by filtering is returned normally.
        if (CollectionUtil.isCollectionEmpty(items)) {
            throw new Exception("items is null");
        }
        // Only items with an id and a title are kept
        List<TrendingTopicBean> newItems = new ArrayList<>();
        for (TrendingTopicBean trendingTopicBean : items) {
            if (trendingTopicBean == null
                    || StringUtil.isEmpty(trendingTopicBean.getId())
                    || StringUtil.isEmpty(trendingTopicBean.getTitle())) {
                continue;
            }
            newItems.add(trendingTopicBean);
        }
        // Taken once so every item of this response shares one reqTime and sorts as a single
        // batch.
        long reqTime = System.currentTimeMillis();
        for (int i = 0; i < newItems.size(); i++) {
            TrendingTopicBean trendingTopicBean = newItems.get(i);
            // Index among the kept items, so positions run 0..n-1 with no gaps from skipped
            // entries.
            trendingTopicBean.setSortIndex(i);
            trendingTopicBean.setReqTime(reqTime);
        }
        return newItems;
    }
}
