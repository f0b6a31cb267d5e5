/*
 * Keeps a short row of children centered horizontally by giving both sides equal padding after
 * layout. Each onLayout sums the children's measured widths plus one item margin per child, and
 * when that sum has changed and is narrower than the view, half the spare width becomes left and
 * right padding before layout runs again.
 */
package com.elrinix.biubiu.media.video.biubiu.sort;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CenterRecyclerView extends RecyclerView {

    /**
     * Content width from the previous pass; padding is recomputed only when it changes.
     */
    private int mLastWidth;
    private int mMargin;

    public CenterRecyclerView(Context context) {
        super(context);
    }

    public CenterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemMargin(int margin) {
        mMargin = margin;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (getChildCount() > 0) {
            int totalWidth = 0;
            for (int i = 0; i < getChildCount(); i++) {
                totalWidth += getChildAt(i).getMeasuredWidth();
            }

            // view + margin
            totalWidth += mMargin * getChildCount();

            if (mLastWidth != totalWidth) {
                mLastWidth = totalWidth;

                // E.g. a 1000px view with three 200px children and a 15px margin sums to 645px,
                // leaving 355px spare and 177px of padding per side.
                int margin = getMeasuredWidth() - totalWidth;
                if (margin > 0) {
                    // Equal padding is skipped to avoid a second layout pass that changes nothing.
                    if (getPaddingLeft() != margin / 2) {
                        setPadding(margin / 2, 0, margin / 2, 0);
                        // Lays out again so the children shift to the new padding in this same
                        // pass.
                        super.onLayout(changed, l, t, r, b);
                    }
                }
            }
        }
    }
}
