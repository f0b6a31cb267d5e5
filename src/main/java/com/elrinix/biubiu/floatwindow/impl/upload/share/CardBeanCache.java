/*
 * Process-wide singleton exposing a mutable map of CardBean objects by string key, shared by every
 * caller of getInstance.
 */
package com.elrinix.biubiu.floatwindow.impl.upload.share;

import com.elrinix.biubiu.features.base.card.bean.CardBean;

import java.util.HashMap;
import java.util.Map;

public final class CardBeanCache {
    private static CardBeanCache instance = new CardBeanCache();
    public Map<String, CardBean> cardBeans = new HashMap<>();

    private CardBeanCache() {
    }

    public static CardBeanCache getInstance() {
        return instance;
    }
}
