package com.elrinix.biubiu.features.homepage.content.tab_new.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.flexbox.FlexLine;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.device.DisplayUtil;

import java.util.List;

/**
 * Adds 12dp above each item, or 8dp when the adapter's view type for the last flex line's first item is 0.
 * The layout manager must be a FlexboxLayoutManager or the cast throws.
 */
public final class FlexLineSpacingDecoration extends RecyclerView.ItemDecoration {
    private static final int lineSpacing = DisplayUtil.dpToPx(12.0f);
    private static final int narrowLineSpacing = DisplayUtil.dpToPx(8.0f);

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        parent.getChildAdapterPosition(view);
        List<FlexLine> lines = ((FlexboxLayoutManager) parent.getLayoutManager()).getFlexLines();
        // Before any flex lines exist, items get no offset.
        if (CollectionUtil.isCollectionEmpty(lines)) {
            outRect.top = 0;
            outRect.bottom = 0;
        } else {
            outRect.top = lineSpacing;
            outRect.bottom = 0;
            FlexLine line = lines.get(lines.size() - 1);
            if (line != null) {
                int itemType = parent.getAdapter().getItemViewType(line.getFirstIndex());
                if (itemType == 0) {
                    outRect.top = narrowLineSpacing;
                    outRect.bottom = 0;
                }
            }
        }
        outRect.left = 0;
        outRect.right = 0;
    }
}
