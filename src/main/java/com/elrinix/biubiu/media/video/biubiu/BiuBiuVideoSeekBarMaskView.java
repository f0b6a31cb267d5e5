/*
 * Draws two translucent bars over an image to cover a seek bar on either side of a chosen range.
 * updateMask stores both bars' horizontal bounds in view pixels and requests a redraw, and onDraw
 * paints the bars over the image at the full canvas height.
 */
package com.elrinix.biubiu.media.video.biubiu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.elrinix.biubiu.media.video.R;

/**
 * 视频进度条左右两边的遮罩.
 */
public class BiuBiuVideoSeekBarMaskView extends AppCompatImageView {

    /**
     * 左边遮罩范围.
     */
    private int mLeftMaskLeft;
    private int mLeftMaskRight;
    /**
     * 右边遮罩范围.
     */
    private int mRightMaskLeft;
    private int mRightMaskRight;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BiuBiuVideoSeekBarMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mPaint.setColor(getResources().getColor(R.color.lf_video_clip_seekbar_mask_color));
    }

    public BiuBiuVideoSeekBarMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint.setColor(getResources().getColor(R.color.lf_video_clip_seekbar_mask_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so that the bars lie on top of it.
        super.onDraw(canvas);

        int height = canvas.getHeight();
        // Bars are drawn only when the left bar ends at or before the right bar starts, and each
        // bar only when it has positive width. Before updateMask is called all bounds are zero, so
        // nothing is drawn. For example, updateMask(0, 40, 300, 360) covers 0 to 40 and 300 to
        // 360.
        if (mLeftMaskRight <= mRightMaskLeft) {
            if (mLeftMaskLeft < mLeftMaskRight) {
                canvas.drawRect(mLeftMaskLeft, 0, mLeftMaskRight, height, mPaint);
            }
            if (mRightMaskLeft < mRightMaskRight) {
                canvas.drawRect(mRightMaskLeft, 0, mRightMaskRight, height, mPaint);
            }
        }
    }

    public void updateMask(int leftMaskLeft, int leftMaskRight, int rightMaskLeft, int rightMaskRight) {
        mLeftMaskLeft = leftMaskLeft;
        mLeftMaskRight = leftMaskRight;
        mRightMaskLeft = rightMaskLeft;
        mRightMaskRight = rightMaskRight;

        // Requests a redraw so that the new bounds are painted.
        invalidate();
    }
}
