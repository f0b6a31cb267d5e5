/*
 * Contract for resolving a card entity to a global card type.
 */
package com.elrinix.biubiu.features.base.card.matcher;

import com.elrinix.biubiu.features.base.card.datasource.CardEntity;

public interface ICardTypeMatcher {
    public int findMatchedType(CardEntity entityData);
}
