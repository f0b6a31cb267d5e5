/*
 * Draws a filled triangle pointing down, at a fixed size. The constructor builds a closed path
 * from the top-left corner to the top-right corner and then to the bottom middle, 10 dp wide and 5
 * dp tall. onMeasure always reports that size and ignores the parent's measure specs. setColor
 * changes the paint and invalidates the view, so the next onDraw fills the path in the new color.
 */
package com.elrinix.biubiu.media.video.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.elrinix.biubiu.media.video.utils.DensityUtil;

/**
 * 向下的三角形指示箭头 UI
 */
public class ArrowView extends View {

  private final int mWidth;
  private final int mHeight;
  private final Path mPath;
  private final Paint mPaint;

  public ArrowView(Context context) {
    this(context, null);
  }

  public ArrowView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    mWidth = DensityUtil.dpToPx(context, 10.0F);
    mHeight = DensityUtil.dpToPx(context, 5.0F);
    mPath = new Path();
    mPath.moveTo(0, 0);
    mPath.lineTo(mWidth, 0);
    mPath.lineTo(mWidth / 2.0F, mHeight);
    mPath.close();

    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setStrokeWidth(1);

  }

  void setColor(int color) {
    mPaint.setColor(color);
    this.invalidate();
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(mWidth, mHeight);
  }

  @Override protected void onDraw(Canvas canvas) {
    canvas.drawPath(mPath, mPaint);
  }
}
