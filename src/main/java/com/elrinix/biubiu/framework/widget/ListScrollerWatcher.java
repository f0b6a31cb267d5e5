package com.elrinix.biubiu.framework.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Passes the list's scroll events to the children that implement IScrollProcessor. When the list
 * comes to rest, the most visible of them is made active.
 */
public final class ListScrollerWatcher extends RecyclerView.OnScrollListener {

    private final RecyclerView recyclerView;

    public ListScrollerWatcher(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof IScrollProcessor) {
                ((IScrollProcessor) child).onListScrollStateChange(newState);
            }
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollIdle(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof IScrollProcessor) {
                ((IScrollProcessor) child).onListScrolled(dx, dy);
            }
        }
    }

    /**
     * Activates the child with the largest visible part; nothing happens when no child shows.
     */
    public static void onScrollIdle(RecyclerView recyclerView) {
        IScrollProcessor best = null;
        int bestPercent = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof IScrollProcessor) {
                int percent = ((IScrollProcessor) child).getVisibilityPercent();
                if (percent > bestPercent) {
                    bestPercent = percent;
                    best = (IScrollProcessor) child;
                }
            }
        }
        if (best != null) {
            best.onActive();
        }
    }
}
