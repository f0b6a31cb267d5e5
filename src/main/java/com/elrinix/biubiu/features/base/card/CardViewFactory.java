/*
 * Maps card type ints to ICardView classes and builds views from them by reflection. All
 * registrations live in one SparseArray. createCardView looks the type up, falls back to
 * InvalidHorCardView for unknown types, instantiates the class, then passes the new view to
 * initCardView, which does nothing here and which subclasses can override.
 */
package com.elrinix.biubiu.features.base.card;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.elrinix.biubiu.features.base.card.view.ICardView;
import com.elrinix.biubiu.features.base.card.view.ICardViewFactory;
import com.elrinix.biubiu.features.base.card.view.InvalidHorCardView;
import com.elrinix.xlib.log.Logger;

import java.lang.reflect.Constructor;

public class CardViewFactory implements ICardViewFactory {
    private SparseArray<Class<? extends ICardView>> viewClasses = new SparseArray<>();

    @Override
    public void registerCardView(int cardType, Class<? extends ICardView> clazz) {
        if (clazz == null) {
            Logger.debug("CardViewFactory", "registerCardView: clazz = null");
            return;
        }
        // A second registration for the same type replaces the first; the log only notes it.
        Class<? extends ICardView> existedClass = viewClasses.get(cardType);
        if (existedClass != null) {
            Logger.debug("CardViewFactory", "registerCardView: cardType =" + cardType + " is already exits");
        }
        viewClasses.put(cardType, clazz);
    }

    @Override
    public void registerCardView(SparseArray<Class<? extends ICardView>> cardViews) {
        if (cardViews == null || cardViews.size() <= 0) {
            Logger.debug("CardViewFactory", "registerCardView: cardViews is empty");
            return;
        }
        // Each entry goes through the single-class overload, so null classes are skipped and
        // duplicate types replace earlier ones.
        for (int i = 0; i < cardViews.size(); i++) {
            registerCardView(cardViews.keyAt(i), cardViews.valueAt(i));
        }
    }

    @Override
    public ICardView createCardView(Context context, int cardType, ViewGroup parent) {
        Class<? extends ICardView> clazz = viewClasses.get(cardType);
        if (clazz == null) {
            clazz = InvalidHorCardView.class;
        }
        ICardView iCardView = null;
        // Tries the no-argument constructor first; any failure is printed and leaves iCardView
        // null.
        try {
            iCardView = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (iCardView == null) {
            // 没有无参构造时，尝试使用Context构造
            try {
                Constructor<? extends ICardView> c = clazz.getDeclaredConstructor(Context.class);
                iCardView = c.newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns null when neither constructor works; initCardView only sees views that were
        // built.
        if (iCardView != null) {
            initCardView(iCardView);
        }
        return iCardView;
    }

    protected void initCardView(ICardView cardView) {}
}
