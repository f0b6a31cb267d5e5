/*
 * Reports daily activity with the base parameters; any successful reply counts as success because
 * parseData ignores the data.
 */
package com.alvoro.attr.sdk.network;

import com.alvoro.attr.sdk.core.SdkState;

import org.json.JSONObject;

/**
 * DAU上报请求, 不解析返回数据
 */

public final class DauRequest extends BaseRequest {

    public final boolean submit() {
        super.setPath("/api/attr/dau/submit");
        this.requestBody = SdkState.buildBaseParams().toString();
        return super.execute();
    }

    @Override
    final boolean parseData(JSONObject data) {
        return true;
    }
}
