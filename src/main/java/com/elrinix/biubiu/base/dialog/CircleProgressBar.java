/*
 * Draws a ring spinner: a 270-degree arc in the theme color and the last 90 degrees in black at
 * alpha 12, rotated endlessly about its center. Rotation starts on attach and whenever the view is
 * made visible, and it stops when the view is hidden or detached. setAnimation clears any running
 * rotation first, so repeated calls replace the rotation instead of stacking it.
 */
package com.elrinix.biubiu.base.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.elrinix.biubiu.R;
import com.elrinix.common.util.device.DisplayUtil;

public class CircleProgressBar extends View {

    private Paint mCirclePaint;
    private int mStrokeWidth;
    private RotateAnimation mAnimation;
    private int mDuration = 800;
    private int mSelectedColor;
    private int mUnSelectedColor;

    public CircleProgressBar(final Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CircleProgressBar(final Context context, final AttributeSet attrs,
            final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The stroke width is also used in onDraw to inset the arc bounds.
        mStrokeWidth = DisplayUtil.dpToPx(3);
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStrokeWidth(mStrokeWidth);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeJoin(Paint.Join.ROUND);
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        mSelectedColor = getResources().getColor(R.color.default_themecolor);
        mUnSelectedColor = Color.parseColor("#ff000000");
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Each side is inset by half the stroke so the stroke stays inside the view. Integer
        // division rounds down: with a 9px stroke the inset is 4px, so the rect runs from 4 to
        // width-4.
        RectF rect = new RectF(mStrokeWidth / 2, mStrokeWidth / 2, getMeasuredWidth() - mStrokeWidth
                / 2, getMeasuredHeight() - mStrokeWidth / 2);
        // 3/4 圆弧用主题色，剩余 1/4 用半透明黑色
        mCirclePaint.setColor(mSelectedColor);
        canvas.drawArc(rect, 0, 270, false, mCirclePaint);
        mCirclePaint.setColor(mUnSelectedColor);
        // This has to follow setColor, which replaces the whole color including its alpha. 12 out
        // of 255 is about 5% opacity. The next onDraw restores full alpha with its first setColor.
        mCirclePaint.setAlpha(12);
        canvas.drawArc(rect, 270, 90, false, mCirclePaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAnimation();
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        // VISIBLE restarts the spin; INVISIBLE and GONE both stop it.
        if (visibility == VISIBLE) {
            setAnimation();
        } else {
            clearAnimation();
        }
    }

    private void setAnimation() {
        clearAnimation();
        // Turns from 0 to 359 degrees about the center (0.5 of its own size on each axis).
        // Stopping short of 360 means the loop doesn't draw the same frame twice in a row.
        mAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        // One full turn every 800 ms, at a constant speed because of the linear interpolator.
        mAnimation.setDuration(mDuration);
        // Spins until cleared.
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setInterpolator(new LinearInterpolator());
        startAnimation(mAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }
}
