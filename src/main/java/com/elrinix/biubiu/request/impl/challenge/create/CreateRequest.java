/*
 * Creates a challenge by posting the parameters as a JSON body to the battle URL after common
 * parameters are added. buildRequest makes a cached byte-array request whose content is the UTF-8
 * JSON of task id, item type, style type, title and content, plus a fixed app_type of 2. The
 * response string is parsed into a ChallengeCreateResponseBean, or null when parsing fails.
 */
package com.elrinix.biubiu.request.impl.challenge.create;

import android.content.Context;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.request.core.BaseRequest;
import com.elrinix.biubiu.request.impl.challenge.create.entity.ChallengeCreateParams;
import com.elrinix.biubiu.request.impl.challenge.create.entity.ChallengeCreateResponseBean;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.ByteArrayRequest;

import org.json.JSONObject;

/**
 * @Desc: 创建话题
 */
public final class CreateRequest extends com.elrinix.biubiu.request.core.BaseRequest<ChallengeCreateParams, ChallengeCreateResponseBean> {

    public CreateRequest(ChallengeCreateParams data, Context context) {
        super(data, context);
    }

    @Override
    public final ByteArrayRequest buildRequest() {
        ByteArrayRequest.Builder builder = new ByteArrayRequest.Builder(HttpClient2.with(context))
                .setUrl(CommonParamsFacade.addCommonParams(ApiUrls.battleUrl));
        // The body is built at this point, so it reflects the params as they are when the request
        // is built; it is null if encoding failed.
        builder.content = buildBody();
        return builder.enableCache()
                .build();
    }

    private byte[] buildBody() {
        byte[] body;
        try {
            JSONObject paramObj = new JSONObject();
            paramObj.put("task_id", request.taskId);
            paramObj.put("item_type", request.itemType);
            paramObj.put("style_type", request.styleType);
            paramObj.put("title", request.title);
            paramObj.put("content", request.content);
            // The app type is the constant 2 for every request and is not taken from the params.
            paramObj.put("app_type", 2);
            // UTF-8 bytes of the JSON text; e.g. a title of "hi" appears as "title":"hi" in the
            // body.
            body = paramObj.toString().getBytes("utf-8");
        } catch (Exception e) {
            Logger.error("ChallengeCreateHandler", "getRequestBody  :  " + e.getMessage());
            body = null;
        }
        return body;
    }

    @Override
    public final ChallengeCreateResponseBean parseResponse(String data) {
        return parseCreateResponse(data);
    }

    /**
     * Parsing exceptions are swallowed and produce null.
     */
    private static ChallengeCreateResponseBean parseCreateResponse(String data) {
        ChallengeCreateResponseBean response = null;
        try {
            response = JsonUtils.fromJson(data, ChallengeCreateResponseBean.class);
        } catch (Exception e) {
        }
        return response;
    }
}
