/*
 * Stand-in for Google's flexbox-layout library (com.google.android:flexbox, not served), a
 * renderer kept plain: items are laid out left to right in rows at their measured size, a row
 * wraps when the next item does not fit (unless the wrap is NOWRAP), and the rows stack from the
 * top and scroll vertically. Every item is laid out (no recycling while scrolling), which suits the
 * short chip lists it is used for. Direction and the other flexbox attributes are kept but the
 * layout is always a row layout.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int mFlexDirection = FlexDirection.ROW;
    private int mFlexWrap = FlexWrap.WRAP;
    private final List<FlexLine> mFlexLines = new ArrayList<>();
    private int mScrollOffset;
    private int mContentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    public void setFlexDirection(int flexDirection) {
        if (mFlexDirection != flexDirection) {
            mFlexDirection = flexDirection;
            requestLayout();
        }
    }

    public void setFlexWrap(int flexWrap) {
        if (mFlexWrap != flexWrap) {
            mFlexWrap = flexWrap;
            requestLayout();
        }
    }

    public List<FlexLine> getFlexLines() {
        return mFlexLines;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        mFlexLines.clear();
        int itemCount = state.getItemCount();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        FlexLine line = null;
        for (int i = 0; i < itemCount; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int width = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int height = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            if (line == null || (mFlexWrap != FlexWrap.NOWRAP && x > left && x + width > right)) {
                if (line != null) {
                    y += lineHeight;
                }
                x = left;
                lineHeight = 0;
                line = new FlexLine(i);
                mFlexLines.add(line);
            }
            layoutDecoratedWithMargins(child, x, y - mScrollOffset, x + width, y + height - mScrollOffset);
            x += width;
            lineHeight = Math.max(lineHeight, height);
            line.mItemCount++;
            line.mCrossSize = lineHeight;
        }
        mContentHeight = y + lineHeight + getPaddingBottom();
        int maxOffset = Math.max(0, mContentHeight - getHeight());
        if (mScrollOffset > maxOffset) {
            offsetChildrenVertical(mScrollOffset - maxOffset);
            mScrollOffset = maxOffset;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, mContentHeight - getHeight());
        int target = Math.max(0, Math.min(maxOffset, mScrollOffset + dy));
        int consumed = target - mScrollOffset;
        offsetChildrenVertical(-consumed);
        mScrollOffset = target;
        return consumed;
    }
}
