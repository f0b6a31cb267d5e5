/*
 * Draws a horizontal line across the middle of a TextView, solid or dashed depending on the type
 * given at construction. init picks the paint color and dash effect once. onDraw rebuilds the path
 * at the current size on every draw.
 */
package com.uc.woodpecker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.uc.woodpecker.ResourceIds;

public class SeqLineView extends TextView {
    private Paint mPaint;
    private Path mPath;
    private int mLineColor;
    private DashPathEffect mEffects;
    // dashed line
    public static final int LINE_TYPE_XUXIAN = 0;
    // solid line
    public static final int LINE_TYPE_SHIXIAN = 1;
    private int mType = LINE_TYPE_SHIXIAN;
    public SeqLineView(Context context, int type) {
        super(context);
        mType = type;
        setTextColor(Color.BLACK);
        init(mType);
    }
    /**
     * Inflation from XML goes through this constructor and always gets a solid line.
     */
    public SeqLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mType =  LINE_TYPE_SHIXIAN;
        setTextColor(Color.BLACK);
        init(mType);
    }
    public void init(int type) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        // The text color is set to black before init runs, so the dashed line is black.
        mLineColor = getTextColors().getDefaultColor();
        mPath = new Path();
        if(type == LINE_TYPE_XUXIAN) {
            mLineColor = getTextColors().getDefaultColor();
            // Dash intervals are 5 pixels on and 5 pixels off, starting 1 pixel into the pattern.
            mEffects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        }else if(type == LINE_TYPE_SHIXIAN) {
            mLineColor = getContext().getResources().getColor(ResourceIds.ColorRes.pecker_line_color);
        }
        mPaint.setColor(mLineColor);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPath.reset();
        // Example: a 40-pixel-tall view draws from (0, 20) to (width, 20). The reset above keeps
        // lines from earlier draws from piling up in the path.
        mPath.moveTo(0, getHeight()/2);
        mPath.lineTo(getWidth(), getHeight()/2);
        if(mType == LINE_TYPE_XUXIAN) {
            mPaint.setPathEffect(mEffects);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
