package com.elrinix.biubiu.features.topic;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.matcher.CardTypeMatcher;

final class TopicVideoViewModel$1 implements CardTypeMatcher.Interceptor {
    TopicVideoViewModel$1(TopicVideoViewModel model) {
        this.model = model;
    }

    final TopicVideoViewModel model;

    // Card type 4 without video, author or interaction data is filtered out
    @Override
    public final int onInterceptMatch(int cardType, CardEntity cardEntity) {
        CardBean rocketCardBean = cardEntity.getCardBean();
        // The bean is dereferenced only for type 4, so any other type passes unchanged even with a
        // null bean.
        boolean special =
                cardType == 4 && ((rocketCardBean.getVideo() == null
                || rocketCardBean.getCpInfo() == null) || rocketCardBean.getInteract() == null);
        return special ? -100 : cardType;
    }
}
