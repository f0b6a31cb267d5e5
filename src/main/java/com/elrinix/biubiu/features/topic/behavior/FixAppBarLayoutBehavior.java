package com.elrinix.biubiu.features.topic.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    private OverScroller overScroller;

    // On ACTION_DOWN, stop a fling that is still running in the parent's scroller
    @Override
    public final boolean onInterceptTouchEvent(final CoordinatorLayout coordinatorLayout, final AppBarLayout appBarLayout, final MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            // The scroller is found once by reflection and then cached. If the lookup fails, it is
            // retried on the next down event and nothing is aborted.
            if (this.overScroller == null) {
                final Object superField = getSuperField(this, "mScroller");
                if (superField != null && superField instanceof OverScroller) {
                    this.overScroller = (OverScroller) superField;
                }
            }
            if (this.overScroller != null) {
                this.overScroller.abortAnimation();
            }
        }
        return super.onInterceptTouchEvent(coordinatorLayout, appBarLayout, motionEvent);
    }

    public FixAppBarLayoutBehavior() {
    }

    public FixAppBarLayoutBehavior(final Context context, final AttributeSet set) {
        super(context, set);
    }

    // Reads a field declared two levels up the class hierarchy of the given object
    private static Object getSuperField(final Object o, final String name) {
        Object value = null;
        try {
            final Class<?> superclass = o.getClass().getSuperclass();
            final Class<?> class1 = superclass.getSuperclass();
            final Field declaredField = class1.getDeclaredField(name);
            declaredField.setAccessible(true);
            value = declaredField.get(o);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    @Override
    public final void onNestedScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout appBarLayout, final View target, final int i, final int i2, final int i3, final int i4, final int type) {
        super.onNestedScroll(coordinatorLayout, appBarLayout, target, i, i2, i3, i4, type);
        // Passes the unconsumed vertical distance, so only scroll the bar did not take is checked.
        this.updateLayerType(i4, appBarLayout, target, type);
    }

    @Override
    public final void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout appBarLayout, final View target, final int i, final int i2, final int[] array, final int type) {
        super.onNestedPreScroll(coordinatorLayout, appBarLayout, target, i, i2, array, type);
        // Passes the requested vertical distance before anything is consumed.
        this.updateLayerType(i2, appBarLayout, target, type);
    }

    // For non-touch scrolling, stops the target's nested scroll once the bar reaches its top or bottom edge
    private void updateLayerType(final int n, final AppBarLayout appBarLayout, final View target, final int type) {
        if (type == 1) {
            final int c = this.getTopAndBottomOffset();
            // With a total scroll range of 300, n > 0 stops the target only when the offset is -300, and
            // n < 0 only when it is 0.
            if ((n < 0 && c == 0) || (n > 0 && c == -appBarLayout.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, 1);
            }
        }
    }
}
