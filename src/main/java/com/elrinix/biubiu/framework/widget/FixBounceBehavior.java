package com.elrinix.biubiu.framework.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

/**
 * AppBarLayout behavior that stops its own fling when a non-touch nested pre-scroll arrives.
 */
public class FixBounceBehavior extends AppBarLayout.Behavior {

    /**
     * Also set into the base behavior below, so aborting it here stops that behavior's fling.
     */
    private OverScroller scroller;

    public FixBounceBehavior() {
    }

    public FixBounceBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (scroller == null) {
            scroller = new OverScroller(context);
            // put our own scroller into the base behavior so its fling can be aborted here
            try {
                // Two levels up from this class. If the field is missing, the failure is ignored
                // and aborting has no effect on the base fling.
                Field field = this.getClass().getSuperclass().getSuperclass()
                        .getDeclaredField("mScroller");
                field.setAccessible(true);
                field.set(this, scroller);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                  View target, int dx, int dy, int[] consumed, int type) {
        // Only fling-driven (non-touch) pre-scrolls stop the running fling.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            if (scroller != null && scroller.computeScrollOffset()) {
                scroller.abortAnimation();
            }
            if (getTopAndBottomOffset() == 0) {
                ViewCompat.stopNestedScroll(target, type);
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }
}
