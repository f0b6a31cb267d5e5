/*
 * A plain View that draws one filled rectangle over part of its area, sized by a 0 to 100 progress
 * value and anchored to the top or bottom edge. Setters store state and call postInvalidate, and
 * onDraw reads the stored direction, reverse flag and progress to size the rectangle. The
 * direction, color and reverse setters return the view so calls can be chained.
 */
package com.elrinix.biubiu.features.post.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度 View，这里只需要绘制方块蒙板
 */

public class ProgressLayerView extends View {

    private Paint  mLayerPaint;
    private int    mLayerColor;
    private DIRECT direct;
    private int mProgress;
    private boolean mIsReverse;

    public enum DIRECT {
        UP(1),
        DOWN(2);

        private int code;

        DIRECT(int code) {
            this.code = code;
        }
    }

    public ProgressLayerView(Context context) {
        this(context, null);
    }

    public ProgressLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        mLayerPaint = new Paint();
        mLayerPaint.setStyle(Paint.Style.FILL);
        direct = DIRECT.UP;
        mProgress = 0;
        mLayerColor = 0x33333333;
        // Reverse is on by default, so at progress 0 the mask covers the whole height and it
        // shrinks as progress rises.
        mIsReverse = true;
        setLayerColor(mLayerColor);
    }

    /**
     * 设置上下显示进度条
     * @param direct UP(1),DOWN(2)
     * @return self
     */
    public ProgressLayerView setDirect(DIRECT direct) {
        this.direct = direct;
        postInvalidate();
        return this;
    }

    /**
     * 设置遮罩颜色
     */
    public ProgressLayerView setLayerColor(int color) {
        mLayerColor = color;
        // 修改颜色
        mLayerPaint.setColor(color);
        // 重绘
        postInvalidate();
        return this;
    }

    /**
     * 是否反转显示进度
     */
    public ProgressLayerView setReverse(boolean isReverse) {
        this.mIsReverse = isReverse;
        postInvalidate();
        return this;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Clamps to the range 0..100, so -5 becomes 0 and 150 becomes 100. The following call
        // re-applies the stored color to the paint before redrawing.
        mProgress = (progress < 0) ? 0 : (progress < 100) ? progress : 100;
        setLayerColor(mLayerColor);
        postInvalidate();
    }

    /**
     * 重置为初始状态
     */
    public void reset() {
        mProgress = 0;
        mLayerPaint.setColor(mLayerColor);
        postInvalidate();
    }

    /**
     * 设置完成状态
     */
    public void setComplete() {
        mProgress = 100;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // init, reset, setComplete and the clamp in setProgress never leave mProgress above 100,
        // so this check holds for every value they set.
        if (mProgress <= 100) {
            // 得到比例
            float percent = ((mIsReverse) ? (100 - mProgress) : mProgress) / (float) 100;
            switch (direct) {
                // Spans y from 0 to height*percent, so percent 0.7 on a 200px view masks rows 0 to
                // 140.
                case UP: {
                    // 遮罩从顶部开始绘制
                    canvas.drawRect(0, 0, getWidth(), getHeight() * percent, mLayerPaint);
                }
                break;
                // Starts at height*(1-percent), so percent 0.7 on a 200px view masks rows 60 to
                // 200.
                case DOWN: {
                    // 遮罩从底部开始绘制
                    canvas.drawRect(0, getHeight() * (1 - percent), getWidth(), getHeight(), mLayerPaint);
                }
                break;
                default:
                    break;
            }
        }
    }
}
