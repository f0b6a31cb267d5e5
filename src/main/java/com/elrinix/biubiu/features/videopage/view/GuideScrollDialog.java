/*
 * Shows a guide dialog that demonstrates swiping by moving a hand image upward while scrolling the
 * dialog's recyclerView down by scrollRange and then back up, in rounds that repeat until the
 * dialog closes. The constructor starts the first round 500 ms later, and ScrollRepeatListener
 * builds each following round when the upward leg ends, storing it in animatorSet. The ensure
 * button, a vertical drag past the touch slop and the back key all lead to dismiss. dismiss
 * cancels the current round, scrolls the list so its first child's top returns to zero while the
 * content fades, and only then really closes. recyclerView must be assigned before the scroll
 * animators run or dismiss is called, since both dereference it.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.uisupport.interpolator.AnimationEndListener;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.thread.ThreadUtil;

public final class GuideScrollDialog extends Dialog {

    /**
     * Package-private so HandShowListener and ScrollRepeatListener can animate the same image.
     */
    ImageView handImage;
    /**
     * Distance in pixels the hand rises in each round, read from a dimension resource.
     */
    float handMarginTop;
    /**
     * The running demo round; ScrollRepeatListener replaces it each loop, and dismiss cancels
     * whichever round is stored here.
     */
    AnimatorSet animatorSet;

    /**
     * Length in pixels of each scroll leg; dismiss also uses it to scale its duration.
     */
    static final int scrollRange = DisplayUtil.dpToPx(200);

    RecyclerView recyclerView;
    /**
     * True from the start of the closing animation until its end; it blocks show, a second
     * dismiss, and new demo rounds.
     */
    boolean isDismissing = false;
    /**
     * Smallest vertical drag, in pixels, that counts as a swipe in onTouchEvent.
     */
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private View contentView;
    /**
     * Y of the last ACTION_DOWN, truncated to int; move distances are measured from it.
     */
    private int touchDownY;

    @Override
    public final void show() {
        // Ignored while closing, so the dialog is not shown again in the middle of its fade-out.
        if (!isDismissing) {
            super.show();
        }
    }

    /**
     * The layout lookups below must follow setContentView, because findViewById searches the view
     * it installs.
     */
    public GuideScrollDialog(@NonNull Context context) {
        super(context, R.style.Guide_Scroll_Video_Dialog);
        setContentView(R.layout.app_dialog_guide_scroll_home_video);

        // This view is faded from 1 to 0 by dismiss.
        contentView = findViewById(R.id.rl_dialog_home_scroll_content);

        handMarginTop = context.getResources().getDimension(R.dimen.guide_video_scroll_hand_margin_top);

        Window window = getWindow();
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        window.setLayout(-1, -1);

        handImage = findViewById(R.id.iv_guide_hand);
        // The int overload sets image alpha on the 0–255 scale that the "alpha" int animators also
        // drive; the hand stays invisible until the first round fades it in.
        handImage.setAlpha(0);
        TextView tvEnsure = findViewById(R.id.tv_ensure);
        tvEnsure.setOnClickListener((View v) -> dismiss());
        // Taps outside do not close it; swipes are handled in onTouchEvent instead.
        setCanceledOnTouchOutside(false);
        setCancelable(true);//按返回键，取消dialog显示

        // The first round starts 500 ms after construction.
        ThreadUtil.postDelayed(2, new Runnable() {

            @Override
            public void run() {
                ObjectAnimator alphaShowAnimator = ObjectAnimator.ofInt(handImage, "alpha", 0, 0xff);
                alphaShowAnimator.setStartDelay(165);
                alphaShowAnimator.setDuration(65);
                ObjectAnimator translateHandAnimator = ObjectAnimator.ofFloat(handImage, "translationY", 0, -handMarginTop);
                translateHandAnimator.setDuration(700);
                //320 165ms
                ObjectAnimator alphaHideAnimator = ObjectAnimator.ofInt(handImage, "alpha", 0xff, 0);
                alphaHideAnimator.setStartDelay(320);
                alphaHideAnimator.setDuration(165);

                // Each leg gets its own ScrollUpdateListener because the listener remembers the
                // last value it applied and must start from 0.
                ValueAnimator scrollDownAnimator = ValueAnimator.ofInt(0, scrollRange);
                ValueAnimator scrollUpAnimator = ValueAnimator.ofInt(0, -scrollRange);
                scrollDownAnimator.addUpdateListener(new ScrollUpdateListener());
                scrollUpAnimator.addUpdateListener(new ScrollUpdateListener());
                scrollDownAnimator.setInterpolator(new LinearInterpolator());
                scrollUpAnimator.setInterpolator(new LinearInterpolator());
                scrollDownAnimator.setDuration(800);
                scrollUpAnimator.setStartDelay(100);
                scrollUpAnimator.setDuration(800);
                // HandShowListener puts the hand back at translation 0 as each fade-in starts.
                alphaShowAnimator.addListener(new HandShowListener(GuideScrollDialog.this));
                // When the upward leg ends, this listener builds and starts the next round.
                scrollUpAnimator.addListener(new ScrollRepeatListener(GuideScrollDialog.this));

                animatorSet = new AnimatorSet();

                // Timeline: fade-in runs 165–230 ms, the rise 230–930 ms, fade-out 1250–1415 ms;
                // the scroll down runs alongside the rise (230–1030 ms), and the scroll up follows
                // after a 100 ms delay (1130–1930 ms).
                animatorSet.playSequentially(alphaShowAnimator, translateHandAnimator, alphaHideAnimator);
                animatorSet.play(scrollDownAnimator).with(translateHandAnimator);
                animatorSet.play(scrollUpAnimator).after(scrollDownAnimator);

                animatorSet.start();
            }
        }, 500);
    }

    /**
     * A vertical drag larger than touchSlop from the down point closes the dialog and consumes the
     * move; with a slop of 16 px, a down at y 500 and a move to 520 gives 20 > 16, so it
     * dismisses.
     */
    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveDistance = Math.abs(event.getY() - touchDownY);
                if (moveDistance > touchSlop) {
                    dismiss();
                    return true;
                }
                break;

        }
        return super.onTouchEvent(event);
    }

    @Override
    public final void dismiss() {
        // Later calls during the closing animation are ignored, so only one closing animation
        // runs.
        if (!isDismissing) {

            if (animatorSet != null) {
                animatorSet.cancel();
            }

            // The cast assumes a LinearLayoutManager, and child 0 must exist, because its top is
            // read below.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            final View firstChild = layoutManager.getChildAt(0);

            // Duration scales with how far the first child is off the top, 800 ms per scrollRange,
            // with a floor of 300 ms; with scrollRange at 600 px and a top of -150, 150*800/600 =
            // 200, raised to 300.
            int duration = Math.abs(firstChild.getTop()) * 800 / scrollRange;
            if (duration < 300) {
                duration = 300;
            }

            // Animates from 0 to the child's top, so in total the list scrolls by that offset and
            // the child's top ends at 0.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, firstChild.getTop());
            valueAnimator.addUpdateListener(new ScrollUpdateListener());
            valueAnimator.setDuration(duration);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f);
            objectAnimator.setDuration(duration);
            // At the end it clears the flag, settles the list on the first visible item, and calls
            // Dialog.dismiss directly, bypassing this override so the animation does not start
            // again.
            objectAnimator.addListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isDismissing = false;
                    recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition());
                    GuideScrollDialog.super.dismiss();
                }
            });
            // This local shadows the field, so the closing animation is not stored there.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(objectAnimator, valueAnimator);
            animatorSet.start();
            isDismissing = true;
        }
    }

    /**
     * Turns an animator's absolute value into per-frame deltas for scrollBy; values 0, 40, 95
     * scroll by 40 and then by 55, for a total equal to the end value.
     */
    final class ScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        int lastValue = 0;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int animatedValue = (int) animation.getAnimatedValue();
            recyclerView.scrollBy(0, animatedValue - lastValue);
            lastValue = animatedValue;
        }
    }

}
