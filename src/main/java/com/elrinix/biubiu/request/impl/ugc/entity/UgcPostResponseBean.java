/*
 * JSON shape of the post submission reply: the base response fields, plus a data object whose
 * items list holds cards.
 */
package com.elrinix.biubiu.request.impl.ugc.entity;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.request.core.BaseResponseBean;
import com.elrinix.biubiu.request.core.INoneProguard;

import java.util.List;

/**
 * 上传贴子响应
 */
public class UgcPostResponseBean extends BaseResponseBean implements INoneProguard {
    public Data data;

    public static class Data implements INoneProguard {
        public List<CardBean> items;
    }
}
