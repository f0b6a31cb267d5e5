/*
 * Fills a rounded rectangle of a configured colour behind a LinearLayout's children. The corner
 * radius is either fixed in pixels or taken as a fraction of the current height.
 */
package com.elrinix.biubiu.base.uisupport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elrinix.biubiu.R;

/**
 * LinearLayout that paints a rounded rectangle background behind its children.
 */
public class RoundRectLinearLayout extends LinearLayout {

    private int mRectRadius;
    /**
     * This fraction of the height is used as the radius when rr_radius is 0 or absent; 0.5 makes
     * the shape a capsule.
     */
    private float mRectRadiusRate;
    private int mRectBackgroundColor = Color.TRANSPARENT;

    public RoundRectLinearLayout(Context context) {
        this(context, null);
    }

    public RoundRectLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRect, defStyleAttr, 0);
        mRectRadius = typedArray.getDimensionPixelSize(R.styleable.RoundRect_rr_radius, 0);
        mRectRadiusRate = typedArray.getFloat(R.styleable.RoundRect_rr_radius_rate, 0.0f);
        mRectBackgroundColor = typedArray.getColor(R.styleable.RoundRect_rr_background_color, 0);
        typedArray.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        float radius = 0.f;
        // A positive fixed radius wins; otherwise, for example, rate 0.5 and height 40 give radius
        // 20.
        if (mRectRadius > 0) {
            radius = mRectRadius;
        } else {
            radius = mRectRadiusRate * getHeight();
        }
        // A zero radius skips the fill, even when a colour is set.
        if (radius > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(mRectBackgroundColor);
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }
        // The shape is painted before super.dispatchDraw so children draw over it, while it sits
        // above the view's normal background.
        super.dispatchDraw(canvas);
    }
}
