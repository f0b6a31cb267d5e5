/*
 * Keeps this frame's width and height at a fixed ratio by deriving one side from the other after a
 * normal measure pass. It can also paint a rounded-rectangle overlay over its children. The ratio,
 * base side and stroke flag come from XML attributes, while the round style is switched on only
 * through setRoundRectStyle.
 */
package com.elrinix.biubiu.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.uisupport.RoundRectDrawHelper;

public class AutoFitCardView extends FrameLayout {
    private static final int BASE_SIDE_WIDTH = 1;
    private static final int BASE_SIDE_HEIGHT = 2;
    /**
     * Matches values 1 and 2 of the base-side attribute; in onMeasure any value other than
     * BASE_SIDE_WIDTH is treated as height-based.
     */
    private int mBaseSide = BASE_SIDE_WIDTH;
    /**
     * Width divided by height, e.g. 1.5 for a landscape card.
     */
    private float mRatio = 1;
    private boolean mIsRoundRectStyle;
    private RoundRectDrawHelper mRoundRectViewHelper;
    private boolean mNeedStroke;

    public AutoFitCardView(@NonNull Context context) {
        super(context);
    }

    public AutoFitCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttrs(attrs);
    }

    public AutoFitCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttrs(attrs);
    }

    public void setRoundRectStyle(boolean roundRectStyle) {
        mIsRoundRectStyle = roundRectStyle;
    }

    private void applyAttrs(AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoFitCardView);
        // Read by index into the AutoFitCardView styleable: 0 is the base side, 1 the ratio and 2
        // the stroke flag. The one-argument constructor skips this, so it keeps a width base,
        // ratio 1 and no stroke.
        mBaseSide = a.getInt(0, BASE_SIDE_WIDTH);
        mRatio = a.getFloat(1, 1f);
        mNeedStroke = a.getBoolean(2, false);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width, height;
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Width base: a width of 300 with ratio 1.5 gives height 200. Height base: a height of 200
        // with ratio 1.5 gives width 300. The int cast truncates fractions.
        if (mBaseSide == BASE_SIDE_WIDTH) {
            height = (int) (width / mRatio);
        } else {
            width = (int) (height * mRatio);
        }
        // Measuring a second time with EXACTLY specs fixes this view's size and measures the
        // children inside the derived box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the helper paints on top of them.
        super.dispatchDraw(canvas);
        if (mIsRoundRectStyle) {
            // The helper is built on the first round-style draw, and hasBorder copies mNeedStroke
            // only at that moment.
            if (mRoundRectViewHelper == null) {
                mRoundRectViewHelper = new RoundRectDrawHelper(this);
                mRoundRectViewHelper.hasBorder = mNeedStroke;
            }

            mRoundRectViewHelper.draw(canvas);
        }
    }
}
