/*
 * Shows one-shot guide bubbles over a RelativeLayout and pulses the control each bubble points at.
 * Each show method adds a TextView placed from the window coordinates of the container and an
 * anchor. It animates the bubble in, fades it out after about three seconds and removes it, and
 * separately starts an endlessly repeating scale pulse kept in tipAnimator. The caller that shows
 * a guide then sets guideShowing and currentGuideType and clears the preference flag. onClick
 * stops the pulse only for a tap on the view matching that type.
 */
package com.elrinix.biubiu.features.post;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.uisupport.interpolator.AnimationEndListener;
import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoTitleEditWidget;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.device.DisplayUtil;

public final class GuideTipManager {
    /**
     * Parent that receives the bubbles; its window position is the origin for every margin
     * computed below.
     */
    RelativeLayout container;
    BiuBiuVideoTitleEditWidget titleWidget;
    View trimView;
    View cropView;

    /**
     * Pulse on the anchored icon or title text; it repeats forever, so only cancel in onClick
     * stops it, and each show replaces the previous reference.
     */
    AnimatorSet tipAnimator;

    /**
     * Set together with currentGuideType by the code that shows a guide and cleared in onClick;
     * while true, the guide runnable shows nothing new.
     */
    boolean guideShowing;
    String currentGuideType;

    public GuideTipManager(RelativeLayout container, BiuBiuVideoTitleEditWidget titleWidget, View trimView, View cropView) {
        this.container = container;
        this.titleWidget = titleWidget;
        this.trimView = trimView;
        this.cropView = cropView;
    }

    /**
     * Only a tap on the view matching the active guide dismisses it; a tap on cropView while the
     * trim guide shows leaves it running. Cancelling stops just the pulse, and the bubble still
     * fades out on its own timer.
     */
    public final void onClick(View v) {
        boolean shouldDismiss = false;
        if (this.guideShowing) {
            if (v == this.trimView && StringUtil.isEqual(this.currentGuideType, "type_trim_video")) {
                shouldDismiss = true;
            } else if (v == this.cropView && StringUtil.isEqual(this.currentGuideType, "type_crop_video")) {
                shouldDismiss = true;
            } else if (v == this.titleWidget && StringUtil.isEqual(this.currentGuideType, "type_edit_title")) {
                shouldDismiss = true;
            }
        }
        if (shouldDismiss) {
            this.tipAnimator.cancel();
            this.currentGuideType = null;
            this.guideShowing = false;
        }
    }

    /**
     * Missing keys read as true, so a guide is due until marked; the stored key is the prefix plus
     * the type, such as type_crop_video.
     */
    static boolean shouldShowGuide(String key) {
        return SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).getBoolean("merge_post_video_need_guide_" + key, true);
    }

    static void markGuideShown(String key) {
        SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).putBoolean("merge_post_video_need_guide_" + key, false);
    }

    private static TextView createTipView(String tip, Context context) {
        TextView textView = new TextView(context);
        textView.setText(tip);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        textView.setTextColor(context.getResources().getColor(R.color.constant_gray));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Places a bubble just above anchor, pointing down at its horizontal centre, and pulses iv
     * when it is not null.
     */
    final void showPopDownTip(String tip, View anchor, View iv) {
        final TextView tipView = createTipView(tip, this.container.getContext());
        tipView.setBackgroundResource(R.drawable.pop_down_left_white);
        tipView.setPadding(DisplayUtil.dpToPx(10.0f), 0, DisplayUtil.dpToPx(10.0f), DisplayUtil.dpToPx(5.0f));
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int[] containerXy = new int[2];
        this.container.getLocationInWindow(containerXy);
        int[] viewXy = new int[2];
        anchor.getLocationInWindow(viewXy);
        // The bottomMargin above is measured against the parent's bottom.
        tipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Distance from the container's bottom up to the anchor's top, so the bubble rests on the
        // anchor. Example: a container at y 100 with height 1000 ends at 1100, and an anchor top
        // at 900 gives 200; the 4dp below lifts it slightly more.
        tipParams.bottomMargin = (containerXy[1] + this.container.getHeight()) - viewXy[1];
        tipParams.bottomMargin += DisplayUtil.dpToPx(4.0f);
        // Anchor centre relative to the container, shifted left 24dp so the point 24dp into the
        // bubble, also the rotation pivot X, lines up with it. Example: anchor at x 300 with width
        // 80 and container at x 0 gives 340 minus 24dp.
        tipParams.leftMargin = (viewXy[0] - containerXy[0]) + (anchor.getWidth() / 2);
        tipParams.leftMargin -= DisplayUtil.dpToPx(24.0f);
        this.container.addView(tipView, tipParams);
        // Keeps the bubble invisible during the set's 300ms start delay, after which alpha jumps
        // to 0.6 and rises.
        tipView.setAlpha(0.0f);
        // Swings from 24 degrees to level around the pivot at (24dp, 35dp) inside the bubble.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(tipView, "rotation", new float[]{24.0f, 0.0f});
        anim1.setDuration(300);
        tipView.setPivotX(DisplayUtil.dpToPx(24.0f));
        tipView.setPivotY(DisplayUtil.dpToPx(35.0f));
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(tipView, "alpha", new float[]{0.6f, 1.0f});
        anim2.setDuration(300);
        // Second alpha animator, delayed 3000ms so it never overlaps the 300ms fade-in; with the
        // set's own delay the fade starts about 3300ms after start and removal follows about 600ms
        // later.
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(tipView, "alpha", new float[]{1.0f, 0.0f});
        anim3.setDuration(600);
        anim3.setStartDelay(3000);
        anim3.addListener(new AnimationEndListener() {
            public final void onAnimationEnd(Animator animation) {
                if (GuideTipManager.this.container != null) {
                    GuideTipManager.this.container.removeView(tipView);
                }
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[]{anim1, anim2, anim3});
        set.setStartDelay(300);
        set.start();
        // Pulse scales 1 to 1.2 and back every 600ms.
        if (iv != null) {
            this.tipAnimator = new AnimatorSet();
            ObjectAnimator animX = ObjectAnimator.ofFloat(iv, "scaleX", new float[]{1.0f, 1.2f, 1.0f});
            ObjectAnimator animY = ObjectAnimator.ofFloat(iv, "scaleY", new float[]{1.0f, 1.2f, 1.0f});
            animX.setRepeatCount(ValueAnimator.INFINITE);
            animY.setRepeatCount(ValueAnimator.INFINITE);
            animX.setDuration(600);
            animY.setDuration(600);
            this.tipAnimator.playTogether(new Animator[]{animX, animY});
            this.tipAnimator.start();
        }
    }

    /**
     * Centres a bubble horizontally just below the title text and pulses that text.
     */
    final void showTitleEditTip() {
        final TextView tipView = createTipView(this.container.getContext().getString(R.string.guide_video_title_edit_tip), this.container.getContext());
        TextView textView = (TextView) this.titleWidget.getTitleView();
        tipView.setBackgroundResource(R.drawable.pop_up_center_white);
        tipView.setPadding(DisplayUtil.dpToPx(10.0f), 0, DisplayUtil.dpToPx(10.0f), 0);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int[] containerXy = new int[2];
        this.container.getLocationInWindow(containerXy);
        int[] viewXy = new int[2];
        textView.getLocationInWindow(viewXy);
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Title view's bottom relative to the container's top. Example: a title at y 300 with
        // height 60 in a container at y 100 gives 260.
        tipParams.topMargin = (viewXy[1] + textView.getHeight()) - containerXy[1];
        this.container.addView(tipView, tipParams);
        tipView.setAlpha(0.0f);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(tipView, "alpha", new float[]{0.0f, 1.0f});
        // The bubble grows from 60 percent to full size while fading in, over the same 300ms.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(tipView, "scaleX", new float[]{0.6f, 1.0f});
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(tipView, "scaleY", new float[]{0.6f, 1.0f});
        anim1.setDuration(300);
        anim2.setDuration(300);
        anim3.setDuration(300);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(tipView, "alpha", new float[]{1.0f, 0.0f});
        anim4.setDuration(600);
        anim4.setStartDelay(3000);
        anim4.addListener(new AnimationEndListener() {
            public final void onAnimationEnd(Animator animation) {
                if (GuideTipManager.this.container != null) {
                    GuideTipManager.this.container.removeView(tipView);
                }
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[]{anim2, anim3, anim1, anim4});
        set.setStartDelay(300);
        set.start();
        if (textView != null) {
            this.tipAnimator = new AnimatorSet();
            // A gentler 5 percent pulse than the 20 percent one used for icons.
            ObjectAnimator animX = ObjectAnimator.ofFloat(textView, "scaleX", new float[]{1.0f, 1.05f, 1.0f});
            ObjectAnimator animY = ObjectAnimator.ofFloat(textView, "scaleY", new float[]{1.0f, 1.05f, 1.0f});
            animX.setRepeatCount(ValueAnimator.INFINITE);
            animY.setRepeatCount(ValueAnimator.INFINITE);
            animX.setDuration(600);
            animY.setDuration(600);
            this.tipAnimator.playTogether(new Animator[]{animX, animY});
            this.tipAnimator.start();
        }
    }
}
