/*
 * Fetches the detail card for one item id by sending a GET to ApiUrls.videoDetailUrl with itemId
 * as its only parameter. The JSON reply is parsed into CardBean objects and narrowed to the one
 * whose id matches the request.
 */
package com.elrinix.biubiu.features.videopage.model;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.centre.base.request.BizGetRequest;
import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.json.JsonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class ItemCardRequest extends BizGetRequest{

    private String itemId;

    public ItemCardRequest(String id, IBizResponseCallback<CardBean> callback){
        super(callback);
        // An empty id trips AssertUtil and leaves itemId null.
        if(StringUtil.isEmpty(id)){
            AssertUtil.check(false,"itemid is null");
           return;
        }
        itemId = id;
    }

    @Override
    protected final String getUrl() {
        return ApiUrls.videoDetailUrl;
    }

    @Override
    protected final HashMap<String, String> getParams() {
        HashMap<String,String> map = new HashMap<String, String>(1);
        map.put("itemId", itemId);
        return map;
    }

    @Override
    protected final Object parseResponse(String data) throws Exception{
        if(StringUtil.isEmpty(data)){
            throw new Exception("data is null");

        }

        JSONObject object = new JSONObject(data);
        // Reads the items field as raw JSON text and parses it as a list of CardBean.
        String json = object.optString("items");
        List<CardBean> cardBeans = JsonUtils.fromJsonList(json, CardBean.class);
        if(CollectionUtil.isCollectionEmpty(cardBeans)){
            throw new Exception("items is null");

        }

        CardBean card = null;
        // The reply may hold several cards; the first whose id equals itemId is returned. An
        // exception is thrown when none matches, as it is for empty data or an empty list.
        for(CardBean c : cardBeans){
            if(StringUtil.isEqual(itemId, c.getId())){
                card = c;
                break;
            }
        }
        if(card == null){
            throw new Exception("no this item's cardbeen");

        }

        return card;
    }

}
