package com.elrinix.biubiu.base.uisupport;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical scrolling version of {@link ViewPager}.
 */
public class VerticalViewPager extends ViewPager {

    private class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            // Pages further than one page from the current one are hidden.
            if (position < -1 || position > 1) {
                view.setAlpha(0);

            } else { // [-1,1]
                view.setAlpha(1);

                // Counteract the default swipe

                // Set Y position to swipe in from top
                float yPosition = position * view.getHeight();
                // ViewPager still lays pages out side by side. Shifting X by -position * width
                // cancels that, and the Y shift stacks the pages instead: position 0.5 on an 800
                // px page moves it down 400 px.
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(yPosition);
            }
        }

    }

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The majority of the magic happens here
        setPageTransformer(true, new VerticalPageTransformer());
        // The easiest way to get rid of the overscroll drawing that happens on the left and right
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Maps the touch so that vertical drags look horizontal to ViewPager. On a 400x800 view, (100,
     * 600) becomes (300, 200). The event is changed in place.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time gives back the exact original point: 300/400*800 = 600.
        swapXY(ev); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
