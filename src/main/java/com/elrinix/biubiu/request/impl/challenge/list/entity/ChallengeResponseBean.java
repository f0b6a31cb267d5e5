/*
 * JSON shape of the challenge list reply: the base response fields, a data object with the page's
 * cards in items, and searchkey holding a keyword string.
 */
package com.elrinix.biubiu.request.impl.challenge.list.entity;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.request.core.BaseResponseBean;
import com.elrinix.biubiu.request.core.INoneProguard;

import java.util.List;

/**
 * 挑战赛列表数据响应
 *
 */
public class ChallengeResponseBean extends BaseResponseBean implements INoneProguard{
    public Data data;
    /**
     * 搜索关键字
     */
    public String searchkey;

    public static class Data implements INoneProguard{
        public List<CardBean> items;
    }
}
