/*
 * Sends push-notification statistics events and derives fields from a push message. Show, click
 * and clean events each send the message id, type and channel with their own spm value. Helper
 * methods pull the id from the message URL and classify its timing.
 */
package com.elrinix.biubiu.push;

import android.net.Uri;

import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.xlib.push.PushMessageBean;

import java.util.HashMap;

/**
 * @ClassName: PushReporter
 */
public class PushReporter {
    private static final String TAG = PushReporter.class.getSimpleName();
    private static PushReporter instance = new PushReporter();

    private PushReporter() {
    }

    public static PushReporter getInstance() {
        return instance;
    }

    /**
     * The argument must not be null, because its fields are read directly.
     */
    public static void reportShow(PushMessageBean pushMessageBean) {
        HashMap<String, String> params = new HashMap<>();
        params.put("spm","biu.push.0.0");
        params.put("msg_id",pushMessageBean.msgId);
        params.put("type",pushMessageBean.msgType);
        params.put("channel",pushMessageBean.channel);
        StatReporter.reportEvent("107","2201",params);
    }

    public static void reportClick(PushMessageBean pushMessageBean) {
        HashMap<String, String> params = new HashMap<>();
        params.put("spm","biu.push.clk.0");
        params.put("msg_id",pushMessageBean.msgId);
        params.put("type",pushMessageBean.msgType);
        params.put("channel",pushMessageBean.channel);
        StatReporter.reportEvent("107","2101",params);
    }

    public static void reportClean(PushMessageBean pushMessageBean) {
        HashMap<String, String> params = new HashMap<>();
        params.put("spm","biu.push.clean.0");
        params.put("msg_id",pushMessageBean.msgId);
        params.put("type",pushMessageBean.msgType);
        params.put("channel",pushMessageBean.channel);
        StatReporter.reportEvent("107","2101",params);
    }

    /**
     * Returns the URL's "id" query parameter, which is null when the URL has no such parameter;
     * the empty string is kept only when parsing throws.
     */
    public static String getMessageId(PushMessageBean pushMessageBean) {
        Uri uri;
        String pushId = "";
        try {
            uri = Uri.parse(pushMessageBean.url);
            pushId = uri.getQueryParameter("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushId;
    }

    /**
     * Returns "1" only when a positive expiry is earlier than the arrival timestamp. Expires 100
     * with timestamp 200 gives "1", while expires 0 or 300 gives "0".
     */
    public static String getAppState(PushMessageBean pushMessageBean) {
        long expire = pushMessageBean.expires;
        long arriveTime = pushMessageBean.timestamp;
        String appState = "0";
        if (0 < expire && expire < arriveTime) {
            appState = "1";
        }
        return appState;
    }
}
