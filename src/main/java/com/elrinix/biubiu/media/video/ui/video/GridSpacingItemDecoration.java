/*
 * Sets the spacing around each cell in a RecyclerView grid so that every column gets the same
 * total inset and neighbouring cells are separated by one spacing. The column comes from the
 * adapter position modulo spanCount.
 */
package com.elrinix.biubiu.media.video.ui.video;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 设置网格列表的间距
 *
 */
public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        // This constructor always turns the edge spacing off, so only the second branch below runs
        // for instances made through it.
        this.includeEdge = false;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        final int column = position % spanCount;

        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // With 3 columns and a spacing of 9, the left/right insets are 0/6, 3/3 and 6/0, so
            // each cell loses 6 and each gap between cells totals 9. Only rows after the first get
            // a top gap.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
