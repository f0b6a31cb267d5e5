/*
 * Lays out a small dot image and a text label in a centered horizontal row, with the dot blinking.
 * The blink is an alpha animation from 1 to 0 that reverses and repeats forever, 400 ms each way.
 * It starts at construction, restarts whenever the view becomes VISIBLE, and stops for any other
 * visibility. setText only changes the label.
 */
package com.elrinix.biubiu.media.video.ui.record;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.utils.DensityUtil;

/**
 * 红点闪动的View.
 */

public class RedDotAnimationView extends LinearLayout {

    private static final long ANIMATION_DURATION = 400;

    private int mRedDotRadius;

    private int mRedDotColor;

    private ImageView mRedDotView;

    private TextView mTextView;

    private AlphaAnimation mAlphaAnimation;

    public RedDotAnimationView(Context context) {
        this(context, null);
    }

    public RedDotAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mRedDotRadius = DensityUtil.dip2px(getContext(), 3);
        mRedDotColor = 0xFF0000;
        mRedDotView = new ImageView(getContext());
        // The dot is a square of twice mRedDotRadius, so the 3dp radius gives a 6dp box.
        LinearLayout.LayoutParams redDotParams = new LinearLayout.LayoutParams(
            mRedDotRadius * 2, mRedDotRadius * 2);
        mRedDotView.setImageResource(R.drawable.lf_ugc_record_red_dot);

        redDotParams.topMargin = DensityUtil.dip2px(getContext(), 1);
        redDotParams.leftMargin = DensityUtil.dip2px(getContext(), 6);
        redDotParams.rightMargin = DensityUtil.dip2px(getContext(), 4);
        addView(mRedDotView, redDotParams);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.rightMargin = DensityUtil.dip2px(getContext(), 6);
        mTextView = new TextView(getContext());
        mTextView.setTextColor(getResources().getColor(R.color.lf_color_white));
        // setTextSize(float) takes sp units, so the label scales with the user's font setting.
        mTextView.setTextSize(12);

        addView(mTextView, textParams);

        // Blinking begins as soon as the view is built, before any setVisibility call.
        startAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE and GONE both stop the blink, and each VISIBLE call builds a fresh animation.
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    public void startAnimation() {
        // REVERSE with INFINITE fades out and back in without end, so one full blink takes 800 ms.
        mAlphaAnimation = new AlphaAnimation(1, 0);
        mAlphaAnimation.setDuration(ANIMATION_DURATION);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        mAlphaAnimation.setRepeatCount(Animation.INFINITE);
        mRedDotView.setAnimation(mAlphaAnimation);
        mAlphaAnimation.start();
    }

    public void stopAnimation() {
        // The null check makes repeated stops harmless; clearing the view's animation keeps the
        // dot from holding the cancelled one.
        if (mAlphaAnimation != null) {
            mAlphaAnimation.cancel();
            mRedDotView.setAnimation(null);
            mAlphaAnimation = null;
        }
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

}
