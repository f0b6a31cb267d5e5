package com.elrinix.biubiu.features.base.card.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * ICardViewFactory 是Card的UI展现层的工厂接口
 */
public interface ICardViewFactory {
    /**
     * 根据cardType创建对应的Card UI视图
     * @param parent 上下文
     * @param cardType Card类型
     * @return Card的UI视图
     */
    ICardView createCardView(Context parent, int cardType, ViewGroup viewGroup);

    /**
     * 注册cardView
     * @param cardType card类型
     * @param clazz 具体的CardView实现
     */
    void registerCardView(int cardType, Class<? extends ICardView> clazz);

    /**
     * 注册一组cardView
     * @param cardViewArray cardType到CardView实现的映射
     */
    void registerCardView(SparseArray<Class<? extends ICardView>> cardViewArray);

}
