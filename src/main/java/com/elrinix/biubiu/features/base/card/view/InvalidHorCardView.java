/*
 * Placeholder card that inflates card_invalid_hor in place of a horizontal card that cannot be
 * shown. Every callback is empty, and onBind skips the base call, so no card data is kept.
 */
package com.elrinix.biubiu.features.base.card.view;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;

/**
 * 横向异常卡片，用于替换横版无效卡片
 */
public class InvalidHorCardView extends BaseCardView {

    @Override
    public int getCardType() {
        // The same type value as InvalidVerCardView.
        return -100;
    }

    @Override
    public void onBind(CardEntity cardEntity, ICardViewHolder viewHolder) {

    }

    @Override
    public final int getLayoutId() {
        return R.layout.card_invalid_hor;
    }

    @Override
    public void onViewRecycled(ICardViewHolder viewHolder) {

    }

    @Override
    public void onViewAttachedToWindow() {

    }

    @Override
    public void onViewDetachedFromWindow() {

    }
}
