/*
 * Holds caption_style, caption_color and op_topic_type as public strings with no accessors.
 */
package com.elrinix.biubiu.features.base.card.bean;

import com.elrinix.biubiu.request.core.INoneProguard;

/**
 * Desc: 用于运营定制一些video卡片数据
 */
public class UgcDataBean implements INoneProguard {

    public String caption_style;
    public String caption_color;
    public String op_topic_type;
}
