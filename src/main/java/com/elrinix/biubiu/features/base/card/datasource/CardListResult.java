/*
 * Pairs one batch of cards with a flag saying whether more can be loaded.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import java.util.List;

final class CardListResult {
    List<CardEntity> cards;
    boolean hasMore;

    public CardListResult(List<CardEntity> cards, boolean hasMore) {
        this.cards = cards;
        this.hasMore = hasMore;
    }
}
