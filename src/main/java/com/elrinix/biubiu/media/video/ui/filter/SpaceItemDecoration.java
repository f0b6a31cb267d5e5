/*
 * Spaces the items of a horizontal RecyclerView. The first item's left inset is edgeSpacing, the
 * other items' left inset is itemSpacing / 2, and every right inset is itemSpacing / 2. Neighbours
 * therefore sit itemSpacing apart; 12 px gives 6 + 6.
 */
package com.elrinix.biubiu.media.video.ui.filter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing = 0;
    private int itemSpacing = 0;

    public SpaceItemDecoration(int edgeSpacing, int itemSpacing) {
        this.edgeSpacing = edgeSpacing;
        this.itemSpacing = itemSpacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.left = this.edgeSpacing;
        } else {
            outRect.left = this.itemSpacing / 2;
        }
        outRect.right = this.itemSpacing / 2;
    }
}
