/*
 * Topic entry with id, title, content type and item type as public fields, without accessors.
 */
package com.elrinix.biubiu.features.base.card.bean;

import com.elrinix.biubiu.request.core.INoneProguard;

/**
 * Desc: UGC 话题Bean
 */
public class TopicBean implements INoneProguard {

    public String id;
    public String title;
    public int contentType;
    public int itemType;

}
