/*
 * Slides a floating action button off screen when nested content scrolls in one direction and
 * brings it back when it scrolls the other way. It is driven by vertical nested-scroll events from
 * the CoordinatorLayout. The shared isAnimating flag keeps a new hide from starting while one is
 * running.
 */
package com.elrinix.biubiu.framework.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class FloatingActionButtonScrollAwareBehavior extends FloatingActionButton.Behavior {
    private Interpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
    /**
     * Set by the hide animation's listener and checked only before starting a hide.
     */
    boolean isAnimating = false;
    /**
     * With 0, any consumed distance in either direction counts.
     */
    private int scrollThreshold = 0;

    @Override
    public final void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull final FloatingActionButton child, @NonNull View target,
                           int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        FloatingActionButton fab = child;
        super.onNestedScroll(coordinatorLayout, fab, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        if (dyConsumed > scrollThreshold && !isAnimating && fab.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= 14) {
                ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(fab);
                int fabBottomMargin = 0;
                ViewGroup.LayoutParams lp = fab.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    fabBottomMargin = ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
                }
                // Moves the button down by its height plus bottom margin, e.g. 56 + 16 gives 72px,
                // which places it just below its resting spot.
                viewPropertyAnimatorCompat.translationY(fab.getHeight() + fabBottomMargin)
                        .setInterpolator(interpolator)
                        .withLayer()
                        .setListener(new ViewPropertyAnimatorListener() {
                            public void onAnimationStart(View view) {
                                isAnimating = true;
                            }

                            public void onAnimationCancel(View view) {
                                isAnimating = false;
                            }

                            public void onAnimationEnd(View view) {
                                isAnimating = false;
                                // INVISIBLE is what the show branch later checks for to decide
                                // that the button is hidden.
                                view.setVisibility(View.INVISIBLE);
                            }
                        })
                        .start();
            } else {
                fab.hide();
            }
        } else if (dyConsumed < -scrollThreshold && fab.getVisibility() != View.VISIBLE) {
            // Visibility must come back before the slide-in, otherwise the button would move while
            // unseen.
            fab.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 14) {
                // Clearing the listener matters because the hide listener would otherwise stay on
                // the view's animator and set the button INVISIBLE again when this animation ends.
                ViewCompat.animate(fab).translationY(0.0F).setInterpolator(interpolator).withLayer().setListener(null).start();
            } else {
                fab.show();
            }
        }
    }

    /**
     * Axes values other than exactly vertical go to the base behavior.
     */
    @Override
    public final boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild,
                                     @NonNull View target, int nestedScrollAxes, int type) {
        // Every vertical nested scroll reaches this behavior.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    public FloatingActionButtonScrollAwareBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
