/*
 * Fetches one page of comments for an item and publishes it on responseData. query() assembles the
 * URL by hand, adds the common parameters and enqueues a GET, whose body parseResponse turns into
 * a CommentResponse. Every outcome lands on responseData: a parsed page, a status-only object, or
 * null on network failure or unparsable JSON.
 */
package com.elrinix.biubiu.features.comment;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elrinix.biubiu.base.BuildInfo;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.base.utdid.UtdidHelper;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;
import com.elrinix.xlib.network.http.request.GetRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表查询API
 */
public final class CommentQueryRequest {

    private static final String baseUrl = ApiUrls.publishApiHost;

    private Context context;
    /**
     * Read by CommentRepository, which forwards each value; only the latest page is held.
     */
    MutableLiveData<CommentResponse> responseData;

    public CommentQueryRequest(Context context) {
        this.context = context;
        responseData = new MutableLiveData<>();
    }

    /**
     * 查询评论列表
     */
    public void query(int queryIdx, String itemId, String recommendIds) {

        StringBuilder builder = new StringBuilder(baseUrl);
        builder.append("/api/v2/comment/query?");
        builder.append("item_id=").append(itemId).append("&");
        builder.append("comment_ref_id=").append(recommendIds).append("&");

        builder.append("query_idx=").append(queryIdx).append("&");
        builder.append("utdid=").append(UtdidHelper.getEncryptedUtdid(context)).append("&");

        // ver is a fixed string, while sver comes from the running build.
        builder.append("ver=1.14.0.39&");
        builder.append("sver=").append(BuildInfo.getVersionName()).append("&");

        // get_hot: 是否拉取热点评论
        builder.append("get_hot=").append(0).append("&");

        // At this point the built string still ends with a trailing '&', before the common
        // parameters are added.
        String url = builder.toString();
        url = CommonParamsFacade.addCommonParams(url);
        url = URLUtil.processUrl(url, "ut");

        GetRequest.Builder requestBuilder = new GetRequest.Builder(HttpClient2.with(context));
        requestBuilder.setUrl(url);

        GetRequest request = requestBuilder.build();

        // Both branches call setValue, so this callback has to run on the main thread.
        request.enqueueWithCache(new BodyResponseCallback() {
            @Override
            public void onSuccess(Object data, int statusCode) {
                String responseStr = (String) data;
                Logger.info("CommentQueryRequest", "response = " + responseStr + ", statusCode: " + statusCode);
                CommentResponse result = CommentQueryRequest.parseResponse(responseStr);
                responseData.setValue(result);
            }

            @Override
            public void onFail(Exception exception) {
                responseData.setValue(null);
            }
        });

    }

    /**
     * 返回统一的评论列表数据结构
     *
     * @param data 网络返回的数据
     */
    private static CommentResponse parseResponse(String data) {
        JSONObject obj;
        JSONObject dataObj;
        CommentResponse result = null;
        try {
            obj = new JSONObject(data);
            int status = obj.optInt("status");

            String message = obj.optString("message");
            dataObj = obj.optJSONObject("data");

            // Without a data object the result is an empty page, with total 0 and null comment
            // lists, and only status and message set.
            if (dataObj == null) {
                result = new CommentResponse();
                result.status = status;
                result.message = message;
            } else {
                // The page sits one level deeper, under data.data. optString returns a nested
                // object as its JSON text, which JsonUtils then maps onto CommentResponse, and
                // status and message stay unset in this branch.
                String response = dataObj.optString("data");
                result = JsonUtils.fromJson(response, CommentResponse.class);
                Logger.info("test", "parseCommentResponse: " + result);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON gives null, the same value that a network failure sends.
            result = null;
        }
        return result;
    }


}
