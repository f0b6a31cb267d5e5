/*
 * Lets the card type matcher reject incomplete cards: a type-4 card is kept only when its card
 * bean has video, cp info and interact data, and every other type passes through unchanged.
 */
package com.elrinix.biubiu.rebiu;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.matcher.CardTypeMatcher;

/**
 * @Desc: Rebiu卡片拦截器
 */
 final class RebiuCardInterceptor implements CardTypeMatcher.Interceptor {

    final RebiuListViewModel model;

    RebiuCardInterceptor(RebiuListViewModel model) {
        this.model = model;
    }


    @Override
    public final int onInterceptMatch(int cardType, CardEntity entity) {
        CardBean cardBean = entity.getCardBean();
        boolean pre = true;
       // Only type 4 is checked; e.g. a type-4 card with a null interact returns -100, while a
       // type-2 card returns 2.
       if (cardType == 4) {
            pre = cardBean.getVideo() != null
                    && cardBean.getCpInfo() != null
                    && cardBean.getInteract() != null;
        }
        // 类型为4且数据不完整的卡片返回-100
        return pre ? cardType : -100;
    }
}
