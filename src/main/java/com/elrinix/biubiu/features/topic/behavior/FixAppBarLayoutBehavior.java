/*
 * Extends the support library's AppBarLayout behavior to stop flings from fighting touches and the
 * bar's edges. On each ACTION_DOWN it reads, by reflection, the OverScroller held in a superclass
 * field and aborts any fling still running, then runs the normal intercept logic. For nested
 * scrolls of type TYPE_NON_TOUCH, both the pre-scroll and scroll callbacks first let the
 * superclass move the bar. They then check whether the bar sits at its fully expanded or fully
 * collapsed offset, and if so stop the child's non-touch nested scroll.
 */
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
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.overScroller == null) {
                // The scroller is cached after the first successful lookup. While the lookup keeps
                // failing the field stays null, and every later ACTION_DOWN tries again.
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
    private static Object getSuperField(final Object object, final String name) {
        Object value = null;
        try {
            // The lookup is relative to the runtime class, so a subclass of this behavior would
            // search a different class than an instance of this one. Any reflection failure is
            // printed and null is returned.
            final Class<?> superclass = object.getClass().getSuperclass();
            final Class<?> grandSuperclass = superclass.getSuperclass();
            final Field declaredField = grandSuperclass.getDeclaredField(name);
            declaredField.setAccessible(true);
            value = declaredField.get(object);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    @Override
    public final void onNestedScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout appBarLayout, final View target, final int dxConsumed, final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed, final int type) {
        // The superclass moves the bar first, so the edge check reads the offset after this step's
        // movement.
        super.onNestedScroll(coordinatorLayout, appBarLayout, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        this.stopNonTouchScrollAtEdge(dyUnconsumed, appBarLayout, target, type);
    }

    @Override
    public final void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout appBarLayout, final View target, final int dx, final int dy, final int[] consumed, final int type) {
        super.onNestedPreScroll(coordinatorLayout, appBarLayout, target, dx, dy, consumed, type);
        // Here dy is the full requested delta, whereas onNestedScroll passes only the part the
        // child left unconsumed; both paths run the same edge check.
        this.stopNonTouchScrollAtEdge(dy, appBarLayout, target, type);
    }

    // For non-touch scrolling, stops the target's nested scroll once the bar reaches its top or bottom edge
    private void stopNonTouchScrollAtEdge(final int dy, final AppBarLayout appBarLayout, final View target, final int type) {
        // Touch-driven scrolls are never stopped here, so the user can still drag at either edge.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            final int offset = this.getTopAndBottomOffset();
            // With a total scroll range of 300, dy > 0 stops the target only when the offset is -300, and
            // dy < 0 only when it is 0.
            if ((dy < 0 && offset == 0) || (dy > 0 && offset == -appBarLayout.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
