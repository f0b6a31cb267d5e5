/*
 * JSON shape of the challenge introduction reply: the base response fields, plus a data object
 * whose items list holds the cards to show.
 */
package com.elrinix.biubiu.request.impl.challenge.introduce.entity;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.request.core.BaseResponseBean;
import com.elrinix.biubiu.request.core.INoneProguard;

import java.util.List;

/**
 * 挑战介绍响应 Bean
 */
public class ChallengeIntroduceResponse extends BaseResponseBean implements INoneProguard {
    public Data data;

    public static class Data implements INoneProguard {
        public List<CardBean> items;
    }
}
