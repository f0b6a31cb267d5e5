package com.elrinix.biubiu.features.base.card.view;

import android.content.Context;
import android.view.View;

import com.elrinix.biubiu.features.base.card.datasource.CardEntity;

/**
 * ICardView 是Card的UI界面表现接口，Card的UI具体实现会继承自ICardView
 */
public interface ICardView {

    /**
     * @return CardType
     */
    int getCardType();

    /**
     * 创建当前Card的视图
     * @param parent 上下文
     * @return Card的视图
     */
    View onCreateView(Context parent);

    /**
     * 绑定数据，用于UI显示
     * @param cardEntity 数据实体
     */
    void onBind(CardEntity cardEntity, ICardViewHolder viewHolder);

    /**
     * Card视图回收的回调
     * @param viewHolder 卡片的ViewHolder
     */
    void onViewRecycled(ICardViewHolder viewHolder);

    /**
     * Card视图位置变化时回调
     * @param position 视图位置
     */
    void setPosition(int position);

    /**
     * 设置SPM埋点前缀
     */
    void setSpmPrefix(String spmPrefix);

    /**
     * Card关联的View被添加至window时的回调
     */
    void onViewAttachedToWindow();

    /**
     * Card关联的View被从window移除时的回调
     */
    void onViewDetachedFromWindow();
}
