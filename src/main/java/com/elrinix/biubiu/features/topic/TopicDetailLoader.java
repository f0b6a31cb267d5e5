package com.elrinix.biubiu.features.topic;

import com.elrinix.xlib.json.JsonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TopicDetailLoader {
    HashMap<String, TopicDetailInfo> detailCache;
    LoadCallBack callback;

    public TopicDetailLoader() {
        if (this.detailCache == null) {
            this.detailCache = new HashMap<String, TopicDetailInfo>();
        }
    }

    /**
     * Parses only the first element of data.items and sets the top-level recoId on it. Missing
     * data, missing or empty items, or malformed JSON is logged and returns null.
     */
    static TopicDetailInfo parseDetail(final String html) {
        TopicDetailInfo response = null;
        try {
            final JSONObject body = new JSONObject(html);
            String recoId = body.optString("recoId");
            final JSONArray items = body.optJSONObject("data").getJSONArray("items");
            final String itemJson = items.getJSONObject(0).toString();
            response = JsonUtils.fromJson(itemJson, TopicDetailInfo.class);
            if (response != null) {
                response.setRecoId(recoId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }
}
