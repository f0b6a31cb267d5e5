/*
 * Adds horizontal insets around RecyclerView items: the first item gets firstMargin on its left,
 * the last item gets lastMargin on its right, and every other side gets half of itemSpacing, so
 * two neighbouring items end up a full spacing apart.
 */
package com.elrinix.biubiu.media.video.ui.effect;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

    private int itemSpacing = 0;
    private int firstMargin = 0;
    private int lastMargin = 0;

    public ItemSpaceDecoration(int firstMargin, int lastMargin, int itemSpacing) {
        this.firstMargin = firstMargin;
        this.lastMargin = lastMargin;
        this.itemSpacing = itemSpacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        if (recyclerView.getChildLayoutPosition(view) == 0) {
            rect.left = firstMargin;
        } else {
            // Each inner side takes half, so spacing 10 gives 5 + 5 = 10 between neighbours, while
            // an odd 11 gives 5 + 5 = 10 because of integer division.
            rect.left = this.itemSpacing / 2;
        }
        // With a single item, position 0 is both first and last, so it gets firstMargin on the
        // left and lastMargin on the right.
        if (recyclerView.getChildAdapterPosition(view) == recyclerView.getAdapter().getItemCount() - 1) {
            rect.right = lastMargin;
        } else {
            rect.right = this.itemSpacing / 2;
        }
    }

}
