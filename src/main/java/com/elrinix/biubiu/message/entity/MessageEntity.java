/*
 * Room row for the messages table, also used as the JSON target in MessageLoader.parseMessages.
 * Sender and article details are kept twice: as objects that Room ignores and as JSON strings that
 * Room stores. The ...ByCheckDb getters fall back from the first to the second, so entities read
 * back from the table can still yield both. Several accessor pairs read or write the same field
 * under different names.
 */
package com.elrinix.biubiu.message.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.json.JsonUtils;

@Entity(tableName = "messages")
public class MessageEntity implements INoneProguard {
    private String content;
    /**
     * msgId is the primary key and must be non-null; two messages with the same id cannot be
     * stored as separate rows.
     */
    @PrimaryKey
    @NonNull
    private String msgId;
    private String start_time;
    private int status;
    private int type;
    private String url;
    /**
     * Type codes 1 to 7; type is a plain int, so nothing here restricts it to these values.
     */
    @Ignore
    public static final int MSG_TYPE_LIKE = 1;
    @Ignore
    public static final int MSG_TYPE_FOLLOW = 2;
    @Ignore
    public static final int MSG_TYPE_COMMENT = 3;
    @Ignore
    public static final int MSG_TYPE_SYSTEM = 4;
    @Ignore
    public static final int MSG_TYPE_CHALLENGE_TOP = 5;
    @Ignore
    public static final int MSG_TYPE_EXPRESSION = 6;
    @Ignore
    public static final int MSG_TYPE_FEATURE_BOUTIQUE = 7;
    /**
     * Not persisted, so it is null on entities loaded from the table; sendUserInfoStr carries the
     * same data as JSON.
     */
    @Ignore
    private MsgSenderInfo sendUserInfo;
    private String sendUserInfoStr;
    @Ignore
    private ArticleInfo articleInfo;
    private String articleInfoStr;

    @NonNull
    public String getMsgId() {
        return this.msgId;
    }

    /**
     * Same field as getMsgId and setMsgId; both accessor names read and write msgId.
     */
    public String getMessageId() {
        return this.msgId;
    }

    public void setMessageId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * getMsgTime/setMsgTime and getStart_time/setStart_time share start_time, and
     * getMsgType/setMsgType and getType/setType share type.
     */
    public String getMsgTime() {
        return this.start_time;
    }

    public void setMsgTime(String start_time) {
        this.start_time = start_time;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgType() {
        return this.type;
    }

    public void setMsgType(int type) {
        this.type = type;
    }

    public MsgSenderInfo getSenderInfo() {
        return this.sendUserInfo;
    }

    public void setSenderInfo(MsgSenderInfo msgSenderInfo) {
        this.sendUserInfo = msgSenderInfo;
    }

    public String getUrl() {
        return this.url;
    }

    public String getSendUserInfoStr() {
        return this.sendUserInfoStr;
    }

    public void setSendUserInfoStr(String sendUserInfoStr) {
        this.sendUserInfoStr = sendUserInfoStr;
    }

    public String getStart_time() {
        return this.start_time;
    }

    public void setMsgId(@NonNull String msgId) {
        this.msgId = msgId;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArticleInfo getArticleInfo() {
        return this.articleInfo;
    }

    public void setArticleInfo(ArticleInfo articleInfo) {
        this.articleInfo = articleInfo;
    }

    public String getArticleInfoStr() {
        return this.articleInfoStr;
    }

    public void setArticleInfoStr(String articleInfoStr) {
        this.articleInfoStr = articleInfoStr;
    }

    /**
     * Returns the in-memory object when set; otherwise parses articleInfoStr on each call without
     * caching it back, and returns null when the string is empty or null.
     */
    public ArticleInfo getArticleInfoByCheckDb() {
        ArticleInfo articleInfo = getArticleInfo();
        if (articleInfo == null) {
            String articleInfoStr = getArticleInfoStr();
            return StringUtil.isNotEmpty(articleInfoStr) ? JsonUtils.fromJson(articleInfoStr, ArticleInfo.class) : articleInfo;
        }
        return articleInfo;
    }

    /**
     * Same fallback as getArticleInfoByCheckDb, for the sender: object first, then sendUserInfoStr
     * parsed anew on every call.
     */
    public MsgSenderInfo getSendUserInfoByCheckDb() {
        MsgSenderInfo senderInfo = getSenderInfo();
        if (senderInfo == null) {
            String sendUserInfoStr = getSendUserInfoStr();
            return StringUtil.isNotEmpty(sendUserInfoStr) ? JsonUtils.fromJson(sendUserInfoStr, MsgSenderInfo.class) : senderInfo;
        }
        return senderInfo;
    }
}
