package com.elrinix.biubiu.media.video.ui.edit;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps the thumbCount thumbnails of the cut strip edge to edge, so a strip position maps
 * linearly to a video time. The edge margins come from VideoFrameAdapter; items past thumbCount
 * get no offset either.
 */
public final class ThumbSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int thumbCount;

    public ThumbSpacingDecoration(int thumbCount) {
        this.thumbCount = thumbCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position >= 0 && position < thumbCount) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.setEmpty();
        }
    }
}
