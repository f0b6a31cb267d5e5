/*
 * Fetches interaction data for a list of item ids by posting a JSON body to the interactData
 * endpoint and turning the reply into InteractDataEntity objects. The constructor stores the ids,
 * and getBody wraps them in a QueryInteractBean with every count field set. parseResponse hands
 * the raw reply to parseInteractItems, which returns a non-empty list or throws.
 */
package com.elrinix.biubiu.features.base.centre.interact.request;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.features.base.centre.base.request.BizJsonPostRequest;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;
import com.elrinix.biubiu.features.base.centre.interact.request.bean.QueryInteractBean;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.xlib.json.JsonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class InteractFetchDataRequest extends BizJsonPostRequest {

    /***********************************************************
     * Field
     ***********************************************************/

    private List<String> itemIds;

    /***********************************************************
     * Constructor
     ***********************************************************/

    public InteractFetchDataRequest(List<String> itemIdList,
                                    IBizResponseCallback<List<InteractDataEntity>> callback) {
        super(callback);
        // An empty or null list is reported through AssertUtil.check and itemIds stays null, so
        // getBody would then build a bean whose items are never set.
        if (CollectionUtil.isCollectionEmpty(itemIdList)) {
            AssertUtil.check(false, "itemIdList is null");
        } else {
            this.itemIds = itemIdList;
        }
    }

    /***********************************************************
     * Override Function
     ***********************************************************/

    @Override
    protected final String getUrl() {
        return ApiUrls.interactHost + "/api/v1/rockets/interactData";
    }

    /**
     * Returns null because this request sends no query parameters; the ids travel only in the
     * body.
     */
    @Override
    protected final HashMap<String, String> getParams() {
        return null;
    }

    @Override
    protected final String getBody() {
        // Every count field and likeStatus are set to 1 before JsonUtils serializes the bean;
        // voteId keeps its constructor default.
        QueryInteractBean bean = new QueryInteractBean();
        bean.setItems(itemIds);
        bean.setCommentCount(1L);
        bean.setLikeCount(1L);
        bean.setLikeStatus(1);
        bean.setPlayCount(1L);
        bean.setShareCount(1L);
        bean.setUnlikeCount(1L);
        bean.setVoteCount(1L);
        bean.setRebiuCount(1L);
        return JsonUtils.toJson(bean, QueryInteractBean.class);
    }

    @Override
    protected final Object parseResponse(String data) throws Exception {
        return parseInteractItems(data);
    }

    /***********************************************************
     * Inside Tools
     ***********************************************************/

    private static List<InteractDataEntity> parseInteractItems(String data) throws Exception {
        // Null or empty data, text that is not a JSON object, and an items object that yields no
        // entities all end in an Exception, so callers only ever get a non-empty list.
        if (StringUtil.isEmpty(data)) {
            throw new Exception("data is null");
        }
        JSONObject rootObject = null;
        // A JSONException is only printed; rootObject then stays null, and the check below throws
        // the same "data is null" message.
        try {
            rootObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (rootObject == null) {
            throw new Exception("data is null");
        }
        List<InteractDataEntity> dataBeanList = InteractDataEntity.buildListFromJson(rootObject
            .optJSONObject("items"));
        if (CollectionUtil.isCollectionEmpty(dataBeanList)) {
            throw new Exception("items is null");
        }
        return dataBeanList;
    }
}
