/*
 * An ImageView that hands corner rounding to a RoundRectDrawHelper. The two setRadius overloads
 * store either a single radius or a radius array on the helper, and draw lets the helper paint
 * after the image.
 */
package com.elrinix.biubiu.base.uisupport;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners.
 */
public class RoundRectImageView extends ImageView {
    private RoundRectDrawHelper mRoundRectViewHelper = new RoundRectDrawHelper(this);

    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set simple round rect radius.
     *
     * @param radius 圆角半径
     */
    public void setRadius(int radius) {
        // A zero or negative radius leaves the helper unchanged, but the view still redraws.
        if (radius > 0) {
            mRoundRectViewHelper.cornerRadius = radius;
            mRoundRectViewHelper.clipPath = null;
        }
        invalidate();
    }

    /**
     * Set round rect radius array.
     */
    public void setRadius(float[] radius) {
        mRoundRectViewHelper.radii = radius;
        mRoundRectViewHelper.clipPath = null;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The image is drawn first, then the helper draws on the same canvas.
        super.draw(canvas);
        mRoundRectViewHelper.draw(canvas);
    }
}
