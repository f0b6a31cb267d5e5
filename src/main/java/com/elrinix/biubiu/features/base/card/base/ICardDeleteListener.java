/*
 * Single-method callback that receives a CardEntity on delete.
 */
package com.elrinix.biubiu.features.base.card.base;

import com.elrinix.biubiu.features.base.card.datasource.CardEntity;

public interface ICardDeleteListener {
    void onDelete(CardEntity cardEntity);
}
