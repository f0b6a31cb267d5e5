/*
 * Subclass of RocketSwipeRefreshLayout for the new-content tab that adds no behaviour of its own:
 * both constructors lead into the two-argument super constructor, and the inflate and measure
 * overrides defer to the parent.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elrinix.biubiu.features.base.widget.RocketSwipeRefreshLayout;

public class TabNewSwipeRefreshLayout extends RocketSwipeRefreshLayout {

    public TabNewSwipeRefreshLayout(@NonNull Context context) {
        // Passes null attributes, so the one-argument form is built the same way as XML inflation.
        this(context, null);
    }

    public TabNewSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View.MeasureSpec.getSize(heightMeasureSpec);
        View.MeasureSpec.getMode(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
