package com.elrinix.biubiu.media.video.ui.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One-pixel divider in the given colour between the rows of a vertical list. drawFirst adds a
 * line above the first row and drawLast one below the last row.
 */
public final class MusicDividerDecoration extends RecyclerView.ItemDecoration {
    public boolean drawFirst;
    public boolean drawLast;
    private final Paint paint = new Paint();
    private final int dividerHeight = 1;

    public MusicDividerDecoration(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        outRect.top = (position == 0 && drawFirst) ? dividerHeight : 0;
        // Every row but the last is followed by a divider; the last one only with drawLast.
        outRect.bottom = (position < count - 1 || drawLast) ? dividerHeight : 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (position == 0 && drawFirst) {
                int bottom = child.getTop();
                c.drawRect(left, bottom - dividerHeight, right, bottom, paint);
            }
            if (position < count - 1 || drawLast) {
                int top = child.getBottom();
                c.drawRect(left, top, right, top + dividerHeight, paint);
            }
        }
    }
}
