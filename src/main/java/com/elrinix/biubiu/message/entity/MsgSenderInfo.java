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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_url() {
        return this.avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
}
