/*
 * Sends one new comment to the publish API and reports the outcome through the result LiveData.
 * add() builds a URL carrying the item, the referenced comment and the device id, posts
 * toJson(entity) as a JSON body, and hands the reply to AddResponseCallback, which runs
 * parseAddResult and sets result. Observers only read result, so a null value stands for a network
 * failure, unparsable JSON or an unhandled status alike.
 */
package com.elrinix.biubiu.features.comment;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.base.utdid.UtdidHelper;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论添加网络请求
 */
public final class CommentAddRequest {

    static final String baseUrl = ApiUrls.publishApiHost;

    Context context;
    /**
     * Shared by every add() on this instance, so each reply overwrites the previous value;
     * setValue has to be called on the main thread.
     */
    MutableLiveData<CommentEntity> result;

    public CommentAddRequest(Context context) {
        this.context = context;
        result = new MutableLiveData<>();
    }

    /**
     * Posts the comment as JSON. The outcome, or null on failure, is set on result by
     * AddResponseCallback.
     */
    public void add(CommentEntity entity) {
        String url = baseUrl + "/api/v2/comment/add";
        url = URLUtil.addParam(url, "item_id", entity.getItem_id());
        url = URLUtil.addParam(url, "comment_ref_id", entity.getComment_ref_id());
        // The device id travels in the query string, not in the JSON body.
        url = URLUtil.addParam(url, "utdid", UtdidHelper.getEncryptedUtdid(context));
        url = CommonParamsFacade.addCommonParams(url);

        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder(HttpClient2.with(context));
        builder.setUrl(url);
        builder.body = toJson(entity);
        builder.setContentType("application/json");
        // The callback keeps the original entity so that the reply can be merged into a copy of
        // it.
        builder.build().enqueueWithCache(new AddResponseCallback(this, entity));
    }

    /**
     * Returns entity, modified, for status 200000 or 400006, and null for any other status or
     * invalid JSON. On 200000 a created_at that is missing or at most 0 becomes the current time
     * in ms; with no data object the create time is left as is. 400006 is stored in the entity's
     * extra.
     */
    static CommentEntity parseAddResult(String data, CommentEntity entity) {

        JSONObject obj;
        JSONObject dataObj;
        CommentEntity result = null;
        try {
            obj = new JSONObject(data);
            // A missing or non-numeric status reads as 0, falls to the default branch and gives
            // null.
            int status = obj.optInt("status");

            switch (status) {
                case 200000:
                    String message = obj.optString("message");
                    dataObj = obj.optJSONObject("data");
                    result = entity;
                    if (dataObj != null) {
                        long createTime = dataObj.optLong("created_at");
                        // For example, a data object with created_at 0, or with no created_at at
                        // all, gets the device clock, while a value of 1500 is kept as is.
                        if (createTime <= 0) {
                            createTime = System.currentTimeMillis();
                        }
                        entity.setCreate_time(createTime);
                        Logger.info("test", "parseCommentResponse: " + data);
                    }
                    break;
                case 400006:
                    // Nothing here touches the create time, so it stays as it was on the entity.
                    entity.setExtra("400006");
                    result = entity;
                    break;
                default:
            }

        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;

    }

    /**
     * Serialises the four user fields of the entity, while the item and reference ids go in the
     * URL instead. Returns null if any put fails.
     */
    static String toJson(CommentEntity entity) {
        JSONObject obj = new JSONObject();
        String json = null;
        try {
            obj.put("user_id", entity.getUser_id());
            obj.put("user_name", entity.getUser_name());
            obj.put("message", entity.getMessage());
            obj.put("user_image", entity.getUser_image());
            // extra is sent as the text of an empty JSON object, which makes it a string value
            // rather than a nested object.
            obj.put("extra", new JSONObject().toString());
            json = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
