/*
 * Sends an error report whose body nests the error code, the caller's info text and the full
 * upload parameters; the reply data is ignored.
 */
package com.alvoro.attr.sdk.network;

import com.alvoro.attr.sdk.core.SdkState;
import com.alvoro.attr.sdk.log.AttrLog;

import org.json.JSONObject;

/**
 * 错误事件: 提交错误数据给服务器
 */

public final class ErrorRequest extends BaseRequest {

    public final boolean submitError(String errorCode, String errorData) {
        super.setPath("/api/attr/error/submit");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_code", errorCode);
            jsonObject.put("error_info", errorData);
            jsonObject.put("error_data", SdkState.buildUploadParams());
        } catch (Exception e) {
            AttrLog.logError("AttrTracker-1.1.2.8", "", e);
        }
        this.requestBody = jsonObject.toString();
        return super.execute();
    }

    @Override
    final boolean parseData(JSONObject data) {
        return true;
    }

}
