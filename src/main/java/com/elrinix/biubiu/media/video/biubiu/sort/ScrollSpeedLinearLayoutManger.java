/*
 * Linear layout manager whose smooth scrolls use a scroller that brings the target item to the
 * center of the list rather than the nearest edge. The scroll moves at a fixed 0.3 milliseconds
 * per pixel, whatever the screen density.
 */
package com.elrinix.biubiu.media.video.biubiu.sort;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
    }

    @Override
    public final void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller scroller = new SpeedSmoothScroller(view.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private final class SpeedSmoothScroller extends LinearSmoothScroller {
        public SpeedSmoothScroller(Context context) {
            super(context);
        }

        @Nullable
        public final PointF computeScrollVectorForPosition(int targetPosition) {
            // Direction comes from LinearLayoutManager, based on its orientation and the current
            // first child.
            return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
        }

        /**
         * snapPreference is ignored; e.g. box 0..1000 and view 700..900 give 500 - 800 = -300,
         * moving the view 300px toward the start.
         */
        public final int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // offset that puts the view's center on the box's center
            return (boxEnd - boxStart) / 2 + boxStart - ((viewEnd - viewStart) / 2 + viewStart);
        }

        /**
         * Milliseconds per pixel, so a 300px scroll takes about 90ms at the linear rate.
         */
        protected final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return 0.3F;
        }

        protected final int b() {
            return -1;
        }
    }
}
