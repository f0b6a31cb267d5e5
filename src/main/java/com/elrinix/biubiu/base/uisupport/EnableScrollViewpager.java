/*
 * A ViewPager whose paging can be turned off with setEnableScroll. While off, the pager neither
 * intercepts nor handles touches for swiping; it starts enabled.
 */
package com.elrinix.biubiu.base.uisupport;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off.
 */
public class EnableScrollViewpager extends ViewPager {

    private boolean mIsEnableScroll = true;

    public EnableScrollViewpager(@NonNull Context context) {
        super(context);
    }

    public EnableScrollViewpager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScroll(boolean enableScroll) {
        mIsEnableScroll = enableScroll;
    }

    /**
     * When disabled, returns false so touches reach the child pages instead of being taken for a
     * swipe.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mIsEnableScroll && super.onInterceptTouchEvent(ev);
    }

    /**
     * When disabled, returns true: the event is consumed without reaching ViewPager, so the page
     * does not move.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mIsEnableScroll ? super.onTouchEvent(ev) : true;
    }
}
