/*
 * Paints a capsule of a settable colour behind a TextView's text, with a corner radius of half the
 * view's height.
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
import android.widget.TextView;

import com.elrinix.biubiu.R;

public class RoundRectTextView extends TextView {

    private Paint mPaint;
    /**
     * Holds the view's full-size bounds, renewed in onSizeChanged; onDraw fills it in if a draw
     * comes before any size change.
     */
    private RectF mLayoutRectF;

    public RoundRectTextView(Context context) {
        this(context, null);
    }

    public RoundRectTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRectTextView);
        mPaint.setColor(typedArray.getColor(R.styleable.RoundRectTextView_round_color, Color.TRANSPARENT));
        typedArray.recycle();
    }

    public void setRoundColor(int roundColor) {
        mPaint.setColor(roundColor);
        // Repaints so the new colour appears right away.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mLayoutRectF = new RectF(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (mLayoutRectF == null) {
            mLayoutRectF = new RectF(0, 0, width, height);
        }
        // The radius uses integer halving, so a 31px height gives radius 15. It is drawn before
        // super.onDraw so the text lands on top.
        canvas.drawRoundRect(mLayoutRectF, height / 2, height / 2, mPaint);
        super.onDraw(canvas);
    }
}
