/*
 * Keeps the Context it is given for subclasses in this package.
 */
package com.elrinix.biubiu.features.base.card.video;

import android.content.Context;

public abstract class CardContextBase<T> {
    Context context;

    public CardContextBase(Context context) {
        this.context = context;
    }
}
