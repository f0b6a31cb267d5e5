/*
 * Sizes and spaces the children of a LinearLayout evenly along its orientation, rewriting each
 * child's layout params before the standard measure pass. It acts only when the main axis is
 * measured EXACTLY, and it uses item_count and per_item_size from XML rather than the actual child
 * count.
 */
package com.elrinix.biubiu.base.uisupport;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elrinix.biubiu.R;

public class SameWeightLinearLayout extends LinearLayout {

    /**
     * Per-child size along the main axis. onMeasure overwrites it when the items do not fit, and
     * the shrunken value stays for later passes.
     */
    private int mPerItemSize;
    private int mItemCount;

    public SameWeightLinearLayout(Context context) {
        this(context, null);
    }

    public SameWeightLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SameWeightLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.itemSameSize, defStyleAttr, 0);
        mPerItemSize = typedArray.getDimensionPixelSize(R.styleable.itemSameSize_per_item_size, LayoutParams.WRAP_CONTENT);
        mItemCount = typedArray.getInteger(R.styleable.itemSameSize_item_count, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthTargetSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthTargetMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightTargetSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightTargetMode = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = getChildCount();
        if (getOrientation() == LinearLayout.HORIZONTAL
                && widthTargetMode == MeasureSpec.EXACTLY) {
            // The gap is shared by item_count items across item_count+1 slots. For example, width
            // 1000 with 4 items of 200 gives (1000-800)/5 = 40; children start at 40, 280, 520 and
            // 760, leaving the last 40 on the right.
            int margin = (widthTargetSize - (mItemCount * mPerItemSize)) / (mItemCount + 1);
            // When there is no room for gaps, for example width 600 giving margin -40, each item
            // becomes 600/4 = 150 with no margin.
            if (margin <= 0) {
                mPerItemSize = widthTargetSize / mItemCount;
                margin = 0;
            }
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                LayoutParams params = (LayoutParams) childView.getLayoutParams();
                params.width = mPerItemSize;
                params.leftMargin = margin;
            }

        } else if (getOrientation() == LinearLayout.VERTICAL
                && heightTargetMode == MeasureSpec.EXACTLY) {
            // Same spacing rule as the horizontal branch, applied to heights and top margins.
            int margin = (heightTargetSize - (mItemCount * mPerItemSize)) / (mItemCount + 1);
            if (margin <= 0) {
                mPerItemSize = heightTargetSize / mItemCount;
                margin = 0;
            }
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                LayoutParams params = (LayoutParams) childView.getLayoutParams();
                params.height = mPerItemSize;
                params.topMargin = margin;
            }
        }
        // This runs after the params change, so LinearLayout measures the children with the new
        // size and margin.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
