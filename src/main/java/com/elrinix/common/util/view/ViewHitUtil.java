package com.elrinix.common.util.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 触摸区域工具
 *
 */
public final class ViewHitUtil {

    /**
     * True when the screen point (e.g. MotionEvent.getRawX/getRawY) lies inside the view's bounds
     * on screen.
     */
    public static boolean isTouchInView(View view, float rawX, float rawY) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return rawX >= location[0] && rawX < location[0] + view.getWidth()
                && rawY >= location[1] && rawY < location[1] + view.getHeight();
    }

    /**
     * Enlarges the area of the parent that sends touches to the view by the given pixels on each
     * side. It is applied once the parent is laid out; several views of one parent can be
     * enlarged.
     */
    public static void expandHitArea(final View view, final int left, final int top, final int right,
            final int bottom) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.left -= left;
                bounds.top -= top;
                bounds.right += right;
                bounds.bottom += bottom;
                TouchDelegate current = parent.getTouchDelegate();
                HitAreaDelegate delegates;
                if (current instanceof HitAreaDelegate) {
                    delegates = (HitAreaDelegate) current;
                } else {
                    delegates = new HitAreaDelegate(parent);
                    if (current != null) {
                        delegates.delegates.add(current);
                    }
                    parent.setTouchDelegate(delegates);
                }
                delegates.delegates.add(new TouchDelegate(bounds, view));
            }
        });
    }

    /**
     * A parent holds one TouchDelegate, so this one passes each touch to the delegates of all its
     * enlarged children, stopping at the first that takes it.
     */
    private static final class HitAreaDelegate extends TouchDelegate {
        final List<TouchDelegate> delegates = new ArrayList<>();

        HitAreaDelegate(View parent) {
            super(new Rect(), parent);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            for (TouchDelegate delegate : delegates) {
                if (delegate.onTouchEvent(event)) {
                    return true;
                }
            }
            return false;
        }
    }
}
