/*
 * A horizontal LinearLayout that gives every child the same width and spaces the children with a
 * computed left margin. The margin is sized so mItemCount items fit across the given width, plus
 * half an item more when there are more children. Item size, count (default 4) and minimum margin
 * come from styleable attributes. onMeasure writes each child's width and margin, then measures
 * with a width wide enough for all children.
 */
package com.elrinix.biubiu.base.uisupport;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elrinix.biubiu.R;
import com.elrinix.common.util.device.DisplayUtil;

/**
 * Horizontal item layout.
 * Can define item count and item size. Will calculate margin dynamic.
 */
public class HorizontalItemLayout extends LinearLayout {
    private int mItemCount;

    /**
     * From itemSize; without that attribute it holds WRAP_CONTENT (-2).
     */
    private int mPerItemSize;

    private int mMinMargin;

    public HorizontalItemLayout(Context context) {
        this(context, null);
    }

    public HorizontalItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalItemLayout, defStyleAttr, 0);

        mPerItemSize = typedArray.getDimensionPixelSize(R.styleable.HorizontalItemLayout_itemSize, ViewGroup.LayoutParams.WRAP_CONTENT);
        mItemCount = typedArray.getInteger(R.styleable.HorizontalItemLayout_itemCount, 4);
        mMinMargin = typedArray.getDimensionPixelSize(R.styleable.HorizontalItemLayout_min_margin_size, DisplayUtil.dpToPx(16));

        typedArray.recycle();

        // Dispatches to the empty override below, so the layout keeps LinearLayout's default
        // horizontal orientation.
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setOrientation(int orientation) {
        // Orientation stays horizontal; changes are ignored.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childViewCount = getChildCount();

        // With more children than mItemCount, half an extra item is reserved so the next one shows
        // at the edge.
        float showItemCount = childViewCount > mItemCount ? mItemCount + 0.5f : mItemCount;
        int remainSize = (int) (width - showItemCount * mPerItemSize);
        // Width 1080, item 200, count 4 and 5 children give 4.5 items, so remainSize is 1080 - 900
        // = 180 and margin is 180 / 5 = 36; with mMinMargin 48, the margin becomes 48.
        int margin = remainSize / (mItemCount + 1);

        if (margin < mMinMargin) {
            margin = mMinMargin;
        }

        for (int index = 0; index < childViewCount; index++) {
            View childView = getChildAt(index);

            LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
            layoutParams.width = mPerItemSize;
            layoutParams.leftMargin = margin;
        }

        // 5 children give 5 × (200 + 48) = 1240, which can exceed the parent width; the original
        // spec mode is kept.
        width = childViewCount * (mPerItemSize + margin);

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
    }
}
