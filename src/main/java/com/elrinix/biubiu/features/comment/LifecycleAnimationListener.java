/*
 * Moves the window's lifecycle to STARTED when an animation this listener is attached to begins,
 * and to RESUMED when it ends; this is the counterpart of the PAUSE and STOP steps in
 * createDismissAnimation.
 */
package com.elrinix.biubiu.features.comment;

import android.arch.lifecycle.Lifecycle;
import android.view.animation.Animation;

public final class LifecycleAnimationListener implements Animation.AnimationListener {

    final CommentWindowWithInput input;

    public LifecycleAnimationListener(CommentWindowWithInput input) {
        this.input = input;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        input.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the animation leaves animView with none attached, which is one of the states
        // the slide-out checks for before it starts.
        input.animView.clearAnimation();
        input.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
