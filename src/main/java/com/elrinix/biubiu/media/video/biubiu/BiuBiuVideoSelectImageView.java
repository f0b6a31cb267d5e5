/*
 * Image view that draws a three-by-three grid of one-pixel white lines over its picture to act as
 * a selection frame. The grid is drawn after the image in onDraw and is sized from the canvas
 * width alone.
 */
package com.elrinix.biubiu.media.video.biubiu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elrinix.biubiu.media.video.R;

/**
 * 选取视频时的选取框.
 */
public class BiuBiuVideoSelectImageView extends ImageView {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept only to look up the line colour.
     */
    private Context mContext;

    public BiuBiuVideoSelectImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.lf_color_ffffff));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
    }

    public BiuBiuVideoSelectImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.lf_color_ffffff));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int canvasWidth = canvas.getWidth();
        // 网格按正方形绘制，高度取画布宽度
        int canvasHeight = canvas.getWidth();

        // The division happens before the doubling, so a width of 301 puts the vertical lines at
        // 100 and 200.
        canvas.drawLine(canvasWidth / 3, 0, canvasWidth / 3, canvasHeight, mPaint);
        canvas.drawLine(canvasWidth / 3 * 2, 0, canvasWidth / 3 * 2, canvasHeight, mPaint);
        canvas.drawLine(0, canvasHeight / 3, canvasWidth, canvasHeight / 3, mPaint);
        canvas.drawLine(0, canvasHeight / 3 * 2, canvasWidth, canvasHeight / 3 * 2, mPaint);
    }
}
