package com.elrinix.biubiu.message.entity;

import com.elrinix.biubiu.request.core.INoneProguard;

/**
 * The user who caused a message, parsed from the message's `sendUserInfo` JSON.
 */
public class MsgSenderInfo implements INoneProguard {
    private String userId;
    private String name;
    private String avatar_url;

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String str) {
        this.userId = str;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String str) {
        this.name = str;
    }

    public String getAvatar_url() {
        return this.avatar_url;
    }

    public void setAvatar_url(String str) {
        this.avatar_url = str;
    }
}
