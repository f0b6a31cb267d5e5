/*
 * Draws a centred row of page-indicator dots, one per page, with the current page's dot in the
 * selected colour. Each setter stores its value and invalidates, so the next onDraw uses it. The
 * view's height is fixed by the dot radius.
 */
package com.elrinix.biubiu.features.homepage.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class BannerIndicatorView extends View
{
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSelectedColor;
    private int mUnselectedColor;
    private int mTotalPage;
    private int mCurrentPage;
    private int mIndicatorRadius;
    private int mIndicatorPadding;

    public BannerIndicatorView(Context context) {
        super(context);
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
        invalidate();
    }

    public void setUnselectedColor(int unselectedColor) {
        mUnselectedColor = unselectedColor;
        invalidate();
    }

    public void setTotalPage(int totalPage) {
        mTotalPage = totalPage;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    public void setIndicatorRadius(int indicatorRadius) {
        mIndicatorRadius = indicatorRadius;
        invalidate();
    }

    public void setIndicatorPadding(int indicatorPadding) {
        mIndicatorPadding = indicatorPadding;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly one dot diameter, ignoring the parent's height spec. Width
        // is measured normally.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(2 * mIndicatorRadius, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width of all dots plus the gaps between them. With radius 5, padding 4 and 3 pages this
        // gives 30 + 8 = 38. In a 100px-wide view paddingLeft is then 31, which puts the dot
        // centres at x = 36, 50 and 64, all at y = 5.
        int totalWidth = mIndicatorRadius * mTotalPage * 2 + mIndicatorPadding * (mTotalPage - 1);
        int paddingLeft = (getWidth() - totalWidth) / 2;
        for (int i = 0; i < mTotalPage; i++) {
            //根据当前所在页的位置设置画笔颜色
            if (i == mCurrentPage) {
                mPaint.setColor(mSelectedColor);
            } else {
                mPaint.setColor(mUnselectedColor);
            }
            canvas.drawCircle(paddingLeft + mIndicatorRadius + (mIndicatorRadius * 2 + mIndicatorPadding) * i,
                 mIndicatorRadius, mIndicatorRadius, mPaint);
        }
    }
}
