/*
 * Submits a new user post. buildRequestBody turns the UgcPostRequestBean passed in into a UTF-8
 * JSON body, and buildRequest attaches it to a byte-array request aimed at the battle URL with
 * common parameters added. The reply is parsed into a UgcPostResponseBean. The body carries task,
 * type and content fields, the related topic and re-post as parallel id and title arrays, and an
 * extra.ugc_data object with video, caption and re-post details.
 */
package com.elrinix.biubiu.request.impl.ugc;

import android.content.Context;
import android.text.TextUtils;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.log.RocketsServerLog;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.features.base.card.bean.TopicBean;
import com.elrinix.biubiu.rebiu.bean.RebiuInfoBean;
import com.elrinix.biubiu.request.core.BaseRequest;
import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.biubiu.request.impl.ugc.entity.UgcPostRequestBean;
import com.elrinix.biubiu.request.impl.ugc.entity.UgcPostResponseBean;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.ByteArrayRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交贴子请求
 */
public final class UgcPostRequest extends BaseRequest{

    public UgcPostRequest(UgcPostRequestBean requestBean, Context context) {
        super(requestBean, context);
    }

    @Override
    protected final INoneProguard parseResponse(String response) {
        return parseUgcPostResponse(response);
    }

    private byte[] buildRequestBody() {
        byte[] data = null;

        try {
            JSONObject parent = new JSONObject();
            // Each getter reads the bean made by UgcPostRequestBean.Builder, so the task id sent
            // here is the one generated when that bean was built.
            parent.put("task_id", ((UgcPostRequestBean)request).getTaskId());
            parent.put("item_type", ((UgcPostRequestBean)request).getItemType());
            parent.put("style_type", ((UgcPostRequestBean)request).getStyleType());
            parent.put("content", ((UgcPostRequestBean)request).getEntity().content);
            parent.put("app_type", 2);

            // The title key is only added when the post belongs to a challenge; otherwise it is
            // absent from the body.
            if(((UgcPostRequestBean)request).getEntity().challenge != null){
                parent.put("title", ((UgcPostRequestBean)request).getEntity().challenge.title);
            }

            // 提交关联贴子
            JSONArray itemIdArray = new JSONArray();
            // The two arrays stay aligned by index. Each related item adds its id and its title
            // together, topic first and re-post second, so both arrays hold zero, one or two
            // entries.
            JSONArray itemTitleArray = new JSONArray();
            TopicBean topicBean = ((UgcPostRequestBean) request).getEntity().getTopicBean();
            if (topicBean != null) {
                itemIdArray.put(topicBean.id);
                itemTitleArray.put(topicBean.title);
            }
            RebiuInfoBean rebiuInfoBean = ((UgcPostRequestBean) request).getEntity().getRebiuInfo();
            // A re-post only counts when it has a non-empty item id. The same test later sets
            // is_rebiu, so the flag and the related entry always appear together.
            if (rebiuInfoBean != null && !TextUtils.isEmpty(rebiuInfoBean.itemid)) {
                itemIdArray.put(rebiuInfoBean.itemid);
                itemTitleArray.put(rebiuInfoBean.title);
            }
            // Both arrays are written even when they are empty.
            parent.put("related_item_id", itemIdArray);
            parent.put("related_title", itemTitleArray);

            JSONObject extraObject = new JSONObject();
            JSONObject ugcObject = new JSONObject();

            // Without a video, ugc_data has no video key. With one, it holds a single-element
            // array whose is_first is 1 when this post creates the challenge and 0 otherwise.
            if (((UgcPostRequestBean)request).getEntity().video != null) {
                JSONArray videoJsonArray = new JSONArray();

                JSONObject vidJsonObj = new JSONObject();
                vidJsonObj.put("vid", ((UgcPostRequestBean)request).getEntity().video.vid);
                vidJsonObj.put("duration", ((UgcPostRequestBean)request).getEntity().video.duration);
                vidJsonObj.put("is_first", ((UgcPostRequestBean)request).getEntity().mIsCreateChallenge ? 1 : 0);
                videoJsonArray.put(vidJsonObj);

                ugcObject.put("video", videoJsonArray);
            }

            // Caption color is sent only alongside a non-empty caption style.
            if (!TextUtils.isEmpty(((UgcPostRequestBean)request).getEntity().getCaptionType())) {
                ugcObject.put("caption_style", ((UgcPostRequestBean)request).getEntity().getCaptionType());
                ugcObject.put("caption_color", ((UgcPostRequestBean)request).getEntity().getCaptionColor());
            }

            if (rebiuInfoBean != null && !TextUtils.isEmpty(rebiuInfoBean.itemid)) {
                ugcObject.put("is_rebiu", 1);
            }

            // ugc_data is nested under extra even when it is empty, giving
            // "extra":{"ugc_data":{}}.
            extraObject.put("ugc_data", ugcObject);

            parent.put("extra", extraObject);

            String dataStr = parent.toString();
            // Any JSON or encoding failure is caught below, logged, and leaves the body null
            // instead of a partial payload.
            data = dataStr.getBytes("utf-8");
        } catch (Exception e) {
            RocketsServerLog.info(UgcPostRequest.this.getClass().getName(), "getRequestBody Excetpion", e);
            data = null;
        }

        return data;
    }

    @Override
    protected final ByteArrayRequest buildRequest() {
        ByteArrayRequest.Builder builder = new ByteArrayRequest.Builder(HttpClient2.with(context))
                .setUrl(CommonParamsFacade.addCommonParams(ApiUrls.battleUrl));
        // The body is built when the request is built, from the bean's state at that moment; a
        // null body is passed on as it is.
        builder.content = buildRequestBody();
        return builder.build();
    }

    /**
     * 将字符串解析成 java bean
     */
    private static UgcPostResponseBean parseUgcPostResponse(String response) {
        // Parse failures are swallowed silently, so the caller gets null.
        UgcPostResponseBean uploadPostResponse = null;
        try {
            uploadPostResponse = (UgcPostResponseBean) JsonUtils
                    .fromJson(response, UgcPostResponseBean.class);
        } catch (Exception e) {
        }

        return uploadPostResponse;
    }
}
