/*
 * Resets the guide hand's vertical translation to zero whenever its fade-in starts, so each
 * repeated round of GuideScrollDialog begins from the hand's resting position.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.animation.Animator;

import com.elrinix.biubiu.base.uisupport.interpolator.AnimationEndListener;

final class HandShowListener extends AnimationEndListener {
    final GuideScrollDialog dialog;

    HandShowListener(GuideScrollDialog guideScrollDialog) {
        super();
        dialog = guideScrollDialog;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        dialog.handImage.setTranslationY(0);
    }
}
