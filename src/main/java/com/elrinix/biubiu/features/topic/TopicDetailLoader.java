/*
 * Turns a JSON response body into a single TopicDetailInfo and hands it to the loader's callback.
 * DetailResponseCallback receives the raw body and runs parseDetail on it. A parsed result is
 * cached in detailCache under its id and then reported. A body that cannot be parsed goes to
 * onFail, which reports a null result.
 */
package com.elrinix.biubiu.features.topic;

import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;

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
     * Only the first element of data.items is read, and the top-level recoId is copied onto the
     * result. Any failure yields null: a body that is not JSON, a missing data object
     * (optJSONObject gives null, so the next call throws), or an empty items array.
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

    static final class DetailResponseCallback extends BodyResponseCallback {
        final TopicDetailLoader loader;

        DetailResponseCallback(final TopicDetailLoader loader) {
            super();
            this.loader = loader;
        }

        @Override
        public final void onSuccess(final Object response, final int code) {
            // The response object is cast to String, so the HTTP layer must deliver the body as
            // text. A result with an empty id is still reported but is not cached.
            final TopicDetailInfo detail = TopicDetailLoader.parseDetail((String)response);
            if (detail != null) {
                if (StringUtil.isNotEmpty(detail.id)) {
                    this.loader.detailCache.put(detail.id, detail);
                }
                if (this.loader.callback != null) {
                    this.loader.callback.onLoadFinish(false, detail);
                }
                return;
            }
            this.onFail(new Exception("data is null"));
        }

        @Override
        public final void onFail(final Exception ex) {
            if (this.loader.callback != null) {
                this.loader.callback.onLoadFinish(false, null);
            }
        }
    }
}
