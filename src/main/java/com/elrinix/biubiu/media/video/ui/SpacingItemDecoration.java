/*
 * Gives every RecyclerView item the same fixed right and bottom gap in pixels, with no left or top
 * gap.
 */
package com.elrinix.biubiu.media.video.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int left = 0;

    private int top = 0;

    private int bottom;

    private int right;

    public SpacingItemDecoration(int right, int bottom) {
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = left;
        outRect.right = right;
        outRect.top = top;
        outRect.bottom = bottom;
    }
}
