/*
 * Sends an event built from device parameters plus code, log text and type. It replaces the
 * signature with an access_token parameter, and its onRequestError returns false without logging.
 * BaseRequest also does not report its non-200 failures as events.
 */
package com.alvoro.attr.sdk.network;

import com.alvoro.attr.sdk.core.SdkState;
import com.alvoro.attr.sdk.log.AttrLog;

import org.json.JSONObject;

public final class EventRequest extends BaseRequest {

    public final boolean submitEvent(String eventCode, String eventLog, String eventType) {
        super.setPath("/api/attr/event/submit");
        // The event fields are added to the object that buildDeviceParams returns.
        JSONObject deviceParams = SdkState.buildDeviceParams();
        try {
            deviceParams.put("event_code", eventCode);
            deviceParams.put("event_log", eventLog);
            deviceParams.put("event_type", eventType);
        } catch (Exception e) {
            AttrLog.logError("AttrTracker-1.1.2.8", "", e);
        }
        this.requestBody = deviceParams.toString();
        return super.execute();
    }

    @Override
    protected final String buildSignature() {
        String accessToken = "YOUR_ACCESS_TOKEN";
        return String.format("&access_token=%s", accessToken);
    }

    @Override
    protected final boolean onRequestError(String errorCode, String errorDeg) {
        return false;
    }

    @Override
    final boolean parseData(JSONObject data) {
        return true;
    }
}
