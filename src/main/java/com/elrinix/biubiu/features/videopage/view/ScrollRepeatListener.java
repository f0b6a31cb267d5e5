/*
 * Keeps GuideScrollDialog's demo looping: when a round's upward scroll leg ends, it posts a task
 * that builds a fresh round with the same timing as the dialog's constructor and attaches a new
 * ScrollRepeatListener to that round's upward leg. The new round is stored in dialog.animatorSet,
 * so dismiss always cancels the latest one. The loop stops once the task finds the hand gone or
 * hidden, the dialog not showing, or the closing animation under way.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.elrinix.biubiu.base.uisupport.interpolator.AnimationEndListener;
import com.elrinix.common.util.thread.ThreadUtil;

final class ScrollRepeatListener extends AnimationEndListener {
    ScrollRepeatListener(GuideScrollDialog guideScrollDialog) {
        super();
        dialog = guideScrollDialog;
    }

    /**
     * The dialog whose hand, animator field and flags this listener reads and replaces.
     */
    final GuideScrollDialog dialog;

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                // End callbacks also arrive when an animator is cancelled, as dismiss does, so
                // this check rather than the callback itself decides whether another round starts.
                if (dialog.handImage == null
                        || !dialog.handImage.isShown()
                        || !dialog.isShowing()
                        || dialog.isDismissing) {
                    return;
                }

                // Same timings as the constructor's round: the hand fades in over 230 ms in total,
                // rises over 700 ms, then fades out after a 320 ms pause.
                ObjectAnimator alphaShowAnimator = ObjectAnimator.ofInt(dialog.handImage, "alpha", 0, 0xff);
                alphaShowAnimator.setStartDelay(165);
                alphaShowAnimator.setDuration(65);
                ObjectAnimator translateHandAnimator = ObjectAnimator.ofFloat(dialog.handImage, "translationY", 0, -dialog.handMarginTop);
                translateHandAnimator.setDuration(700);
                //320 165ms
                ObjectAnimator alphaHideAnimator = ObjectAnimator.ofInt(dialog.handImage, "alpha", 0xff, 0);
                alphaHideAnimator.setStartDelay(320);
                alphaHideAnimator.setDuration(165);

                ValueAnimator scrollDownAnimator = ValueAnimator.ofInt(0, GuideScrollDialog.scrollRange);
                ValueAnimator scrollUpAnimator = ValueAnimator.ofInt(0, -GuideScrollDialog.scrollRange);
                // Inner-class instances must be created through the dialog; each leg gets its own,
                // because the listener tracks the last value it applied.
                scrollDownAnimator.addUpdateListener(dialog.new ScrollUpdateListener());
                scrollUpAnimator.addUpdateListener(dialog.new ScrollUpdateListener());
                scrollDownAnimator.setInterpolator(new LinearInterpolator());
                scrollUpAnimator.setInterpolator(new LinearInterpolator());
                scrollDownAnimator.setDuration(800);
                scrollUpAnimator.setStartDelay(100);
                scrollUpAnimator.setDuration(800);
                alphaShowAnimator.addListener(new HandShowListener(dialog));
                scrollUpAnimator.addListener(new ScrollRepeatListener(dialog));

                // Replaces the finished round so that dismiss cancels the one now running.
                dialog.animatorSet = new AnimatorSet();

                dialog.animatorSet.playSequentially(alphaShowAnimator, translateHandAnimator, alphaHideAnimator);
                dialog.animatorSet.play(scrollDownAnimator).with(translateHandAnimator);
                dialog.animatorSet.play(scrollUpAnimator).after(scrollDownAnimator);

                dialog.animatorSet.start();
            }
        });
    }
}
