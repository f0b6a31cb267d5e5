/*
 * Wraps a click listener so a click is forwarded only when at least the interval has passed since
 * the last forwarded click. Rejected clicks do not restart the window.
 */
package com.elrinix.biubiu.features.post.view;

import android.view.View;

/**
 * View点击事件防抖动，在 intervalMillis 时间一直点击的只有第一次能监听到
 */

public final class ThrottledClickListener implements View.OnClickListener {

    private long intervalMillis;

    private long lastClickTime;

    private View.OnClickListener delegate;

    public ThrottledClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
        this.intervalMillis = 400;
    }

    /**
     * The byte's value is ignored. Choosing this overload only selects the longer 800 ms interval.
     */
    public ThrottledClickListener(View.OnClickListener delegate, byte safe) {
        this.delegate = delegate;
        this.intervalMillis = 800;
    }

    @Override
    public final void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - lastClickTime;

        // lastClickTime starts at 0, so the first click passes. With 400 ms, clicks at t, t+300
        // and t+450 forward the first and third.
        if (intervalTime >= this.intervalMillis) {
            lastClickTime = currentTime;
            if (this.delegate != null) {
                this.delegate.onClick(view);
            }
        }
    }
}
