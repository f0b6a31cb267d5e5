/*
 * Converts between router requests and bridge payloads. parseMessage reads the JSON string in the
 * params extra. sendMessage writes a result Bundle under the callback extra, using the path,
 * msgId, body and code keys that BiuJSBridge's navigation callback reads.
 */
package com.elrinix.biubiu.webview;

import android.os.Bundle;
import android.util.Pair;

import com.uc.base.router.elements.RouteRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public final class BridgeMessages {

    /**
     * Returns null if params is missing or not valid JSON, because any exception is caught.
     * Otherwise a missing msgId becomes an empty string, and a missing or non-object queryParams
     * becomes null.
     */
    public static Pair<String, JSONObject> parseMessage(RouteRequest routeRequest) {
        Pair msgIdAndParams = null;
        String params = routeRequest.getExtras().getString("params");
        try {
            JSONObject total = new JSONObject(params);
            JSONObject queryParams = total.optJSONObject("queryParams");
            String msgId = total.optString("msgId");
            msgIdAndParams = new Pair(msgId, queryParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgIdAndParams;
    }

    /**
     * A null body is stored as a null string, an ArrayList as a string list, and anything else as
     * its toString(), so a JSONObject becomes its JSON text.
     */
    public static void sendMessage(RouteRequest request, String path, String msgId, Object body, int code) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("msgId", msgId);
        if (body == null) {
            bundle.putString("body", (String) null);
        } else if (body instanceof ArrayList) {
            bundle.putStringArrayList("body", (ArrayList) body);
        } else {
            bundle.putString("body", body.toString());
        }

        bundle.putInt("code", code);
        request.getExtras().putBundle("callback", bundle);
    }
}
