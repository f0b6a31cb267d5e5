/*
 * Read-only holder for a related item's id and title; it exposes getters and has no setters.
 */
package com.elrinix.biubiu.features.base.card.bean;

import com.elrinix.biubiu.request.core.INoneProguard;

/**
 * Desc: 首页卡片关联消息
 */
public class RelatedBean implements INoneProguard {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
