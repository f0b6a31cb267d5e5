/*
 * A RelativeLayout that passes list scroll callbacks to the processor set through
 * setScrollProcessor; PlayableVideoCard registers itself on its root view. With no processor set,
 * the callbacks do nothing, a scroll state change returns false and the visibility is reported as
 * 0.
 */
package com.elrinix.biubiu.features.base.card.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elrinix.biubiu.framework.widget.IScrollProcessor;

public class RocketScrollRelativeLayout extends RelativeLayout implements IScrollProcessor {
    private IScrollProcessor mScrollProcessor;

    public RocketScrollRelativeLayout(Context context) {
        super(context);
    }

    public RocketScrollRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RocketScrollRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calls the four-argument RelativeLayout constructor, which exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RocketScrollRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollProcessor(IScrollProcessor scrollProcessor) {
        this.mScrollProcessor = scrollProcessor;
    }

    @Override
    public boolean onListScrollStateChange(int scrollState) {
        // Short-circuits, so a null processor returns false without being called.
        return mScrollProcessor != null && mScrollProcessor.onListScrollStateChange(scrollState);
    }

    @Override
    public void onListScrolled(int scrollState, int dx) {
        if (mScrollProcessor != null) {
            mScrollProcessor.onListScrolled(scrollState, dx);
        }
    }

    @Override
    public int getVisibilityPercent() {
        return mScrollProcessor != null ? mScrollProcessor.getVisibilityPercent() : 0;
    }

    @Override
    public void onActive() {
        if (mScrollProcessor != null) {
            mScrollProcessor.onActive();
        }
    }
}
