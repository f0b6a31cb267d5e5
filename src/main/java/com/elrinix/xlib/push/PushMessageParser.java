/*
 * Turns a push payload string into a PushMessageBean.
 */
package com.elrinix.xlib.push;

import com.elrinix.common.util.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushMessageParser {

    /**
     * messageId, channel and the receive time are set before parsing, and any missing string key
     * becomes an empty string. Malformed JSON at either level makes the whole result null, so
     * callers must check for null.
     */
    public static PushMessageBean parse(String messageId, String data, String channel) {
        PushMessageBean msg = new PushMessageBean();
        msg.messageId = messageId;
        msg.channel = channel;
        msg.timestamp = System.currentTimeMillis();
        try {
            JSONObject jsonObject = new JSONObject(data);
            msg.title = jsonObject.optString("title", "");
            msg.text = jsonObject.optString("text", "");
            msg.url = jsonObject.optString("url", "");
            msg.img = jsonObject.optString("img", "");
            msg.ticker = jsonObject.optString("ticker", "");
            msg.sound = jsonObject.optString("sound", "");
            msg.exts = jsonObject.optString("exts", "");

            // exts is kept raw and also parsed as nested JSON when it is non-empty. For example,
            // exts "{\"msgType\":\"a\",\"expires\":5}" gives msgType "a", msgId "" and expires 5.
            // If exts is absent, msgType and msgId stay null and expires stays 0.
            String extsStr = jsonObject.optString("exts", "");
            if (!StringUtil.isEmpty(extsStr)) {
                JSONObject extsObject = new JSONObject(extsStr);
                msg.msgType = extsObject.optString("msgType", "");
                msg.msgId = extsObject.optString("msgId", "");
                msg.expires = extsObject.optLong("expires", 0L);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            msg = null;
        }
        return msg;
    }
}
