package com.elrinix.biubiu.features.base.card.bean;

import com.elrinix.biubiu.request.core.INoneProguard;

/**
 * Desc: 首页卡片分享人（作者）信息
 */
public class CpInfoBean implements INoneProguard {
    // 作者id
    private String id;
    // 作者昵称
    private String name;
    // 作者头像
    private String avatarUrl;
    // 当前用户是否已关注作者
    private boolean isFollow;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setIsFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }
}
