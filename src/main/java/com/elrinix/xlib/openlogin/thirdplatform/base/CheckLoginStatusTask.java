/*
 * Posts a login-status check for one user id and service ticket to the check URL from the
 * manager's needInfo, and reports the answer to the callback as a SparseArray. The request body
 * comes from UCAccountServerManager.buildCheckBody, and run does the post synchronously on
 * whatever thread executes it.
 */
package com.elrinix.xlib.openlogin.thirdplatform.base;

import android.util.SparseArray;

import com.elrinix.xlib.openlogin.util.HttpUtil;
import com.elrinix.xlib.openlogin.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckLoginStatusTask implements Runnable {
    final UCAccountServerManager.IBindCallBack callback;
    final UCAccountServerManager manager;
    final String serviceTicket;
    final String userId;

    public CheckLoginStatusTask(UCAccountServerManager manager, String userId, String serviceTicket, UCAccountServerManager.IBindCallBack callback) {
        this.manager = manager;
        this.userId = userId;
        this.serviceTicket = serviceTicket;
        this.callback = callback;
    }

    @Override
    public final void run() {
        UCAccountServerManager ucAccountServerManager = this.manager;
        String url = ucAccountServerManager.needInfo.getCheckLoginStatusUrl();
        JSONObject obj = UCAccountServerManager.buildCheckBody(this.userId, this.serviceTicket);
        String httpResult = HttpUtil.post(url, obj.toString());
        // An empty or missing response ends the task with no callback at all. A null callback also
        // skips parsing.
        if (this.callback != null && !TextUtil.isEmpty(httpResult)) {
            SparseArray result = new SparseArray();
            // Key 0 starts at 3, so a body that is not valid JSON is reported as a failure with no
            // key 40.
            result.put(0, Integer.valueOf(3));
            JSONObject httpAnswer = null;
            try {
                httpAnswer = new JSONObject(httpResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (httpAnswer != null) {
                try {
                    // When data is absent, getJSONObject throws. That lands in the catch below and
                    // leaves key 0 at 3 without key 40.
                    JSONObject data = httpAnswer.getJSONObject("data");
                    int status = httpAnswer.optInt("status");
                    if (data == null || 200000 != status) {
                        result.put(0, Integer.valueOf(3));
                        result.put(40, 0);
                    } else {
                        result.put(0, Integer.valueOf(1));
                        // Key 40 takes the server's is_valid value, or 0 if the field is missing.
                        result.put(40, data.optInt("is_valid", 0));
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            this.callback.onBindResult(result);
        }
    }
}
