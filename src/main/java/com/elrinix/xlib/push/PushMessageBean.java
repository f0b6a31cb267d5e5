/*
 * Serializable carrier of one push message, passed as the "push_msg" Intent extra between the
 * notifier and the receiver. PushMessageParser fills the display fields from the payload, and
 * fills msgType, msgId and expires from the nested exts JSON.
 */
package com.elrinix.xlib.push;

import java.io.Serializable;

public class PushMessageBean implements Serializable {

    public String messageId;
    public String channel;
    public long timestamp;

    String title;
    String text;
    public String url;
    String img;
    String ticker;
    String sound;
    String exts;

    public String msgType;
    public String msgId;
    public long expires;

    @Override
    public String toString() {
        // Builds a debug line from most of the fields; timestamp is left out.
        StringBuffer sb = new StringBuffer();
        sb.append(PushMessageBean.class.getSimpleName() + ": ");
        sb.append("messageId:" + messageId + ", ");
        sb.append("title:" + title + ", ");
        sb.append("text:" + text + ", ");
        sb.append("url:" + url + ", ");
        sb.append("img:" + img + ", ");
        sb.append("sound:" + sound + ", ");
        sb.append("ticker:" + ticker + ", ");
        sb.append("exts:" + exts);
        sb.append("msgType:" + msgType);
        sb.append("msgId:" + msgId);
        sb.append("channel:" + channel);
        sb.append("expires:" + expires);
        return sb.toString();
    }

}
