/*
 * Filters a list of card entities as a BridgeLiveData data processor, dropping each entity for
 * which the matcher finds no card type unless keepUnmatched is set.
 */
package com.elrinix.biubiu.features.base.card;

import android.support.annotation.NonNull;

import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.matcher.ICardTypeMatcher;
import com.elrinix.biubiu.framework.arch.BridgeLiveData;
import com.elrinix.common.util.collection.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public final class CardFilterProcessor implements BridgeLiveData.IDataProcessor {
    private ICardTypeMatcher matcher;

    /**
     * 是否保留未知的card type
     */
    private boolean keepUnmatched;

    @Override
    public Object processData(Object data) {
        // data must be a List of CardEntity for the loop below to work.
        List<CardEntity> cardEntities = (List<CardEntity>) data;
        List<CardEntity> filteredList = cardEntities;
        // A null or empty input is returned as the same object, not copied; otherwise a new list
        // is built that keeps the input order.
        if (!CollectionUtil.isCollectionEmpty(cardEntities)) {
            filteredList = new ArrayList<>(cardEntities.size());
            for (CardEntity cardEntity : cardEntities) {
                // -100: 没有匹配的card type
                if (-100 == matcher.findMatchedType(cardEntity)) {
                    if (!keepUnmatched) {
                        continue;
                    }
                }
                filteredList.add(cardEntity);
            }
        }
        return filteredList;
    }

    /**
     * keepUnmatched starts false, so unmatched cards are removed by default.
     */
    public CardFilterProcessor(@NonNull ICardTypeMatcher matcher) {
        this.matcher = matcher;
        this.keepUnmatched = false;
    }
}
