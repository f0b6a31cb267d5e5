package com.elrinix.biubiu.framework.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts hSpace between the columns of a grid and vSpace below each row. The outer edges of the
 * first and last column get no space, so every column keeps the same width.
 */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int hSpace;
    private final int vSpace;

    public GridSpaceDecoration(int hSpace, int vSpace) {
        this.hSpace = hSpace;
        this.vSpace = vSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager
                && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            spanIndex = lp.getSpanIndex();
            spanSize = lp.getSpanSize();
        }
        // An item that fills the row gets no side space.
        if (spanSize >= spanCount) {
            outRect.set(0, 0, 0, vSpace);
            return;
        }
        outRect.left = spanIndex * hSpace / spanCount;
        outRect.right = hSpace - (spanIndex + 1) * hSpace / spanCount;
        outRect.top = 0;
        outRect.bottom = vSpace;
    }
}
