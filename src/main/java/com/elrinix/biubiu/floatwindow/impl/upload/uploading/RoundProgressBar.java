/*
 * Circular progress indicator: a faint full-circle track with a white arc over it that starts at
 * twelve o'clock and sweeps clockwise in proportion to a 0–100 progress. Geometry is recomputed
 * from the measured size on every onDraw, and setProgress only stores the value and asks for a
 * redraw.
 */
package com.elrinix.biubiu.floatwindow.impl.upload.uploading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elrinix.common.util.device.DisplayUtil;

public class RoundProgressBar extends View {

    private Paint mCirclePaint;
    private Paint mRingPaint;

    private int mXCenter;
    private int mYCenter;
    private float mStrokeWidth;


    /**
     * Percent; not clamped here, since the upload mirror clamps to 0–100 before calling
     * setProgress.
     */
    private int mProgress;

    private float mRingRadius;

    public RoundProgressBar(Context context) {
        super(context);
        init();
    }

    public RoundProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);// 消除锯齿
        mCirclePaint.setColor(Color.parseColor("#1affffff"));
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // The stroke width is shared by both paints so the arc lies exactly over the track.
        mStrokeWidth = DisplayUtil.dpToPx(2.0F);
        mCirclePaint.setStrokeWidth(mStrokeWidth);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);// 消除锯齿
        mRingPaint.setColor(Color.WHITE);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mCirclePaint.getStrokeWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mXCenter = getMeasuredWidth() / 2;
        mYCenter = getMeasuredHeight() / 2;

        // The radius comes from the width alone and is inset by the stroke width so the stroke
        // stays inside the view; e.g. 48 px wide with a 4 px stroke gives centre 24 and radius 20.
        mRingRadius = mXCenter - mStrokeWidth;
        // 先画个外圆
        canvas.drawCircle(mXCenter, mYCenter, mRingRadius, mCirclePaint);

        // The oval is the circle's bounding square, so right works out to centre plus radius and
        // the arc follows the circle drawn above.
        RectF oval = new RectF();
        oval.left = (mXCenter - mRingRadius); // 左上角x
        oval.top = (mYCenter - mRingRadius); // 左上角y
        oval.right = (mXCenter - mRingRadius) + mRingRadius * 2; // 右下角x
        oval.bottom = (mYCenter - mRingRadius) + mRingRadius * 2; // 右下角y
        // Starting at -90 degrees puts the start at the top; progress 25 sweeps 360 × 0.25 = 90
        // degrees, and dividing by 100f keeps the division in floating point.
        canvas.drawArc(oval, -90, 360f * (mProgress / 100f), false, mRingPaint);
    }

    public void setProgress(int progress){
        mProgress = progress;
        // postInvalidate, unlike invalidate, may be called from a non-UI thread.
        postInvalidate();
    }
}
