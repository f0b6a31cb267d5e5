/*
 * Submits the upload parameters built by SdkState and records the attribution outcome in
 * parseData, which BaseRequest.execute calls only for a SUCC reply with non-empty data. On
 * success, pub, subpub and attribution type are saved to PrefsStore and the flag read by
 * CollectSwitches.isAttrSuccess is set. In either branch an event goes to Dispatcher, the active
 * data mode is stored, and a registered listener is notified.
 */
package com.alvoro.attr.sdk.network;

import com.alvoro.attr.sdk.core.Dispatcher;
import com.alvoro.attr.sdk.core.SdkState;
import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.util.PrefsStore;

import org.json.JSONObject;

/**
 * 激活数据请求: 提交数据给服务器
 * 相应结果有归因解析
 */

public final class ActiveDataRequest extends BaseRequest {

    /**
     * 提交手机信息回服务器
     */
    public final boolean submit() {
        // The path must be set before execute, which joins baseUrl and path into the request URL.
        super.setPath("/api/attr/active_data/submit");
        this.requestBody = SdkState.buildUploadParams().toString();
        return super.execute();
    }

    @Override
    final boolean parseData(JSONObject data) {
        // optBoolean gives false when the key is absent, so such a reply counts as a failed
        // activation; the optString calls give empty text for missing keys.
        boolean result = data.optBoolean("is_attr_success");
        String pub = data.optString("pub");
        String subPub = data.optString("subpub");
        String attrType = data.optString("attr_type");

        if (result) {
            PrefsStore.Holder.getInstance().putString("9aba7127268ef2f384fdc95498c7bb1a", pub);
            PrefsStore.Holder.getInstance().putString("62dfa805efe356cf3373efe51c6c09fb", subPub);
            PrefsStore.Holder.getInstance().putString("9db0d717edb12b7f5964378c2fc0082c", attrType);

            String message = String.format("Activate success. pub: %s, subpub: %s, attrTypr: %s",
                    pub, subPub, attrType);
            Dispatcher.getInstance().logEvent("ACTIVATE_SUCCESS", message, "info");

            PrefsStore.Holder.getInstance().putBoolean("2ae75e1b78d0ad5bce5b0d48114c67c1", true);
        } else {
            String message = String.format("Activate fail. pub: %s, subpub: %s, attrTypr: %s",
                    pub, subPub, attrType);
            Dispatcher.getInstance().logEvent("ACTIVATE_FAIL", message, "info");
        }
        PrefsStore.Holder.getInstance().putString("9fb696669b4e843bc69a90a4630d35d5", SdkState.attrInfo.activeDataMode);
        AttrLog.logWarning("AttrTracker-1.1.2.8", "active_data_mode: " + SdkState.attrInfo.activeDataMode);

        if (Dispatcher.getInstance().listener != null){
            Dispatcher.getInstance().listener.onAttrSuccess(pub, subPub, attrType);
        }

        return result;
    }
}
