/*
 * Moshi adapter for XJson2String fields: fromJson re-serializes whatever JSON value was read into
 * text through JsonUtils.moshi, and toJson hands the stored string back unchanged.
 */
package com.elrinix.biubiu.features.base.card.bean;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;
import com.elrinix.xlib.json.JsonUtils;

public class Xjson2StringAdapter {
    @ToJson
    Object toJson(@XJson2String String behavior) {
        return behavior;
    }

    @FromJson
    @XJson2String
    String fromJson(Object behaviorJson) {
        return JsonUtils.moshi.adapter(Object.class).toJson(behaviorJson);
    }
}
