/*
 * Vertical counterpart of InvalidHorCardView. It inflates card_invalid_ver with the rounded-rect
 * style on an AutoFitCardView root and keeps no bound data, because onBind skips the base call;
 * every other callback is empty.
 */
package com.elrinix.biubiu.features.base.card.view;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;

/**
 * 竖向异常卡片，用于替换竖版无效卡片
 */
public class InvalidVerCardView extends BaseCardView {

    @Override
    public final int getLayoutId() {
        return R.layout.card_invalid_ver;
    }

    @Override
    public int getCardType() {
        return -100;
    }

    @Override
    public final boolean useRoundRectStyle() {
        return true;
    }

    @Override
    public void onBind(CardEntity cardEntity, ICardViewHolder viewHolder) {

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
