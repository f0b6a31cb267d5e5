/*
 * A RelativeLayout that, before its normal measure, shrinks one child named by the
 * fix_width_view_id attribute. After that, the widths plus horizontal margins of all visible
 * children fit within an exact width set by the parent.
 */
package com.elrinix.biubiu.base.uisupport;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elrinix.biubiu.R;

/**
 * Fix width of one view so that all children fit in the exact width.
 */
public class FixViewSizeRelativeLayout extends RelativeLayout {
    private static final int INVALID_VIEW_ID = -1;

    private int mFixWidthViewId = INVALID_VIEW_ID;

    public FixViewSizeRelativeLayout(Context context) {
        this(context, null);
    }

    public FixViewSizeRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixViewSizeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // INVALID_VIEW_ID (-1) is the default when the attribute is absent, and it leaves
        // measuring unchanged.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.fixViewSize, defStyleAttr, 0);
        mFixWidthViewId = typedArray.getResourceId(R.styleable.fixViewSize_fix_width_view_id, INVALID_VIEW_ID);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run before super.onMeasure so this pass uses the adjusted width in the child's
        // layout params.
        fixViewSize(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void fixViewSize(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // Only an EXACTLY width is a hard limit; with AT_MOST or UNSPECIFIED the children keep
        // their sizes.
        if (mode != MeasureSpec.EXACTLY || mFixWidthViewId == INVALID_VIEW_ID) {
            return;
        }

        View fixWidthView = null;
        if (mFixWidthViewId != INVALID_VIEW_ID) {
            fixWidthView = findViewById(mFixWidthViewId);
        }

        if (fixWidthView == null) {
            return;
        }

        int totalWidth = 0;
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            // GONE children take no space and are skipped; INVISIBLE ones still count.
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Measures each child against the full parent spec to learn its preferred width.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            totalWidth += (child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin);
        }

        if (totalWidth > widthSize) {
            // The fixed view gets what the others leave: width 300, total 360 and a fixed view of
            // 100 give 300 - (360 - 100) = 40; a total within the width leaves its params
            // untouched.
            int realWidth = widthSize - (totalWidth - fixWidthView.getMeasuredWidth());

            LayoutParams lp = (LayoutParams) fixWidthView.getLayoutParams();
            lp.width = realWidth;

            fixWidthView.setLayoutParams(lp);
        }
    }
}
