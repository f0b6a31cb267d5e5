package com.elrinix.biubiu.features.base.card.view;

/**
 * ICardViewHolder 定义Card UI相关的ViewHolder接口，提供获取当前卡片位置的方法
 */
public interface ICardViewHolder{

    /**
     * 获取卡片位置
     * @return 卡片位置
     */
    int getPosition();
}
