/*
 * Lets the user pick a time range for trimming by dragging two handles along a strip, where each
 * pixel stands for mPerPxTime units of time. initData must run before the first draw, because it
 * places the handles from the begin and end times. onSizeChanged then pulls the range back if the
 * right handle lies past the content area. Touch handling tracks one finger per handle and moves
 * the handles within the padding and the min and max duration limits. After each move it shows the
 * progress popup and reports the cut edge that moved to the listener.
 */
package com.elrinix.biubiu.media.video.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.utils.TimeFormatUtils;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.other.AssertUtil;

/**
 * 裁剪视频的区域选择 view
 */
public class CutDurationBar extends View implements IAnchorView {

  public interface ICutDurationListener {
    void onAdjustCutPositionOnInit(long beginTimeMs);

    void onDragDone(float leftFrameRightX);
  }

  private static final int RECT_HEIGHT = DisplayUtil.dpToPx(3.0F);
  private static final int FRAME_WIDTH = DisplayUtil.dpToPx(16.0F);
  private static final int FRAME_LINE_WIDTH = DisplayUtil.dpToPx(2.0F);
  private static final int FRAME_LINE_HEIGHT = DisplayUtil.dpToPx(20.0F);

  private ICutDurationListener mCutDurationListener;//拖动选择区域监听
  private long mMinDuration = 1000;//最小时长
  private long mMaxDuration = 15 * 1000;//最大时长

  /**
   * -1 means no finger holds this handle; a value of 0 or more is a pointer id from MotionEvent.
   */
  private int mLeftDragPointerId;//拖拽中的手指 id
  private int mRightDragPointerId;
  /**
   * The left edge of each handle; the cut range runs from mLeftFrameLeft + FRAME_WIDTH to
   * mRightFrameLeft.
   */
  private float mLeftFrameLeft;
  private float mRightFrameLeft;
  /**
   * The last x seen for each dragging finger, so that every move event adds only the change since
   * the previous event.
   */
  private float mLeftPointerX;
  private float mRightPointerX;

  private boolean mHasInitData;//初始化数据标志
  private long mBeginTime;//开始时间
  private int mContentPaddingLeft;
  private int mContentPaddingRight;
  /**
   * Time per pixel, in the same unit as the durations: width times mPerPxTime gives a duration,
   * and a duration divided by it gives a width.
   */
  private float mPerPxTime;

  private ProgressIndicatorPopup mProgressIndicator;//进度显示
  private Paint mFramePaint;//框画笔
  private Paint mFrameLinePaint;//分割线画笔

  public CutDurationBar(Context context) {
    this(context, null);
  }

  public CutDurationBar(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mFramePaint.setStyle(Paint.Style.FILL);
    int frameColor = getResources().getColor(R.color.lf_video_clip_seekbar_border_color);
    mFramePaint.setColor(frameColor);

    mFrameLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mFrameLinePaint.setStyle(Paint.Style.FILL);
    int lineColor = getResources().getColor(R.color.lf_video_clip_pos_text_color);
    mFrameLinePaint.setColor(lineColor);

    mProgressIndicator = new ProgressIndicatorPopup(getContext(), this);
  }

  public void setCutDurationListener(ICutDurationListener l) {
    mCutDurationListener = l;
  }

  /**
   * 设置内容区域的左右padding
   */
  public void setContentPadding(int contentPaddingLeft, int contentPaddingRight) {
    mContentPaddingLeft = contentPaddingLeft;
    mContentPaddingRight = contentPaddingRight;
  }

  public float getLeftFrameLeft() {
    return mLeftFrameLeft;
  }

  public float getCutLeft() {
    return mLeftFrameLeft + FRAME_WIDTH;
  }

  public float getRightFrameRight() {
    return mRightFrameLeft + FRAME_WIDTH;
  }

  public float getCutRight() {
    return mRightFrameLeft;
  }

  /**
   * 初始化数据
   */
  public void initData(long minDuration, long maxDuration, long beginTime, long endTime,
      float perPxTime) {

    // Worked example with FRAME_WIDTH 32 px, left padding 48, mPerPxTime 50, begin 1000, end 20000
    // and max 15000. The end is clamped to 16000, the left handle is placed at 48 - 32 + 20 = 36,
    // and the right handle at 36 + 32 + 300 = 368.
    if ((endTime - beginTime) > maxDuration) {
      endTime = (beginTime + maxDuration);
    }

    // A source shorter than minDuration lowers the minimum to its own length, so the drag clamps
    // can still be met.
    if ((endTime - beginTime) < minDuration) {
      minDuration = endTime - beginTime;
    }

    mBeginTime = beginTime;
    mMinDuration = minDuration;
    mMaxDuration = maxDuration;
    mPerPxTime = perPxTime;
    // Time 0 puts the left handle entirely inside the left padding, so the cut starts exactly at
    // mContentPaddingLeft.
    mLeftFrameLeft = mContentPaddingLeft - FRAME_WIDTH + (beginTime / mPerPxTime);
    mRightFrameLeft = mLeftFrameLeft + FRAME_WIDTH + ((endTime - beginTime) / mPerPxTime);
    mHasInitData = true;
  }

  private void onDragDone(boolean isLeftFrame) {
    if (mCutDurationListener != null) {
      float left = isLeftFrame ? mLeftFrameLeft + FRAME_WIDTH : mRightFrameLeft;
      mCutDurationListener.onDragDone(left);
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);//直接使用外部的固定大小即可
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // The positions from initData may lie past the measured width. In that case the right handle
    // is pinned to the limit and the left handle keeps the same cut width behind it, but it never
    // goes beyond the left padding.
    if (mRightFrameLeft > (getMeasuredWidth() - mContentPaddingRight)) {
      float cutChildDuration = getCutDuration() / mPerPxTime;
      mRightFrameLeft = getMeasuredWidth() - mContentPaddingRight;
      mLeftFrameLeft = mRightFrameLeft - cutChildDuration - FRAME_WIDTH;
      if (mLeftFrameLeft < (mContentPaddingLeft - FRAME_WIDTH)) {
        mLeftFrameLeft = mContentPaddingLeft - FRAME_WIDTH;
      }

      if (mCutDurationListener != null) {
        mCutDurationListener.onAdjustCutPositionOnInit(mBeginTime);
      }
    }

    mProgressIndicator.show();
  }

  @Override public boolean onTouchEvent(MotionEvent event) {

    switch (event.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      // A new gesture starts, so any handle ids left from an earlier gesture are cleared before
      // the hit test.
      mLeftDragPointerId = -1;
      mRightDragPointerId = -1;
      onPointerDown(event);
      break;
    case MotionEvent.ACTION_POINTER_DOWN:
      onPointerDown(event);
      break;
    case MotionEvent.ACTION_MOVE:
      onPointerMove(event);
      break;
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP:
      mLeftDragPointerId = -1;
      mRightDragPointerId = -1;
      break;
    case MotionEvent.ACTION_POINTER_UP:
      // Only the lifted finger's handle is released; a finger on the other handle keeps dragging.
      int pointerId = event.getPointerId(event.getActionIndex());
      if (mLeftDragPointerId == pointerId) {
        mLeftDragPointerId = -1;
      }
      if (mRightDragPointerId == pointerId) {
        mRightDragPointerId = -1;
      }
      break;
    }

    // 正在拖拽时消费事件
    return (mLeftDragPointerId >= 0 || mRightDragPointerId >= 0) || super.onTouchEvent(event);
  }

  /**
   * 记录按下的手指并判断是否在拖动范围
   */
  private boolean onPointerDown(MotionEvent event) {
    final int index = event.getActionIndex();
    final int pointerId = event.getPointerId(index);
    final float x = event.getX(index);

    // The left handle is tested first, so when the two hit zones overlap, the left handle wins.
    if (isCanDragFrame(x, mLeftFrameLeft)) {
      mLeftDragPointerId = pointerId;
      mLeftPointerX = x;
    } else if (isCanDragFrame(x, mRightFrameLeft)) {
      mRightDragPointerId = pointerId;
      mRightPointerX = x;
    } else {
      return false;
    }

    return true;
  }

  /**
   * 手指滑动
   */
  private boolean onPointerMove(MotionEvent event) {
    // 滑动距离
    float dx1 = 0;
    float dx2 = 0;
    boolean moved = false;

    if (mLeftDragPointerId >= 0) {
      int index = event.findPointerIndex(mLeftDragPointerId);
      if (index >= 0) {
        float x = event.getX(index);
        float dx = x - mLeftPointerX;
        dx1 = dx;
        // The left handle is clamped to the padding first, and then to the duration limits
        // measured from the fixed right handle. Example with mMinDuration 1000 and mPerPxTime 50:
        // the handles keep a gap of at least 20 px.
        if (Math.abs(dx) > 0) {
          mLeftFrameLeft += dx;
          if (mLeftFrameLeft < mContentPaddingLeft - FRAME_WIDTH) {
            mLeftFrameLeft = mContentPaddingLeft - FRAME_WIDTH;
          }
          //超过 (最小|最大) 时长时，让游标停住
          long cutDuration = getCutDuration();
          if (cutDuration < mMinDuration) {
            mLeftFrameLeft = mRightFrameLeft - mMinDuration / mPerPxTime - FRAME_WIDTH;
          } else if (cutDuration > mMaxDuration) {
            mLeftFrameLeft = mRightFrameLeft - mMaxDuration / mPerPxTime - FRAME_WIDTH;
          }
          mLeftPointerX = x;
          moved = true;
        }
      }
    }

    if (mRightDragPointerId >= 0) {
      int index = event.findPointerIndex(mRightDragPointerId);
      if (index >= 0) {
        float x = event.getX(index);
        float dx = x - mRightPointerX;
        dx2 = dx;
        if (Math.abs(dx) > 0) {
          // The same as the left drag, mirrored: the limit is the right content edge, and the
          // duration clamp is measured from the fixed left handle.
          mRightFrameLeft += dx;
          if (mRightFrameLeft > getWidth() - mContentPaddingRight) {
            mRightFrameLeft = getWidth() - mContentPaddingRight;
          }
          long cutDuration = getCutDuration();
          if (cutDuration < mMinDuration) {
            mRightFrameLeft = mLeftFrameLeft + FRAME_WIDTH + mMinDuration / mPerPxTime;
          } else if (cutDuration > mMaxDuration) {
            mRightFrameLeft = mLeftFrameLeft + FRAME_WIDTH + mMaxDuration / mPerPxTime;
          }
          mRightPointerX = x;
          moved = true;
        }
      }
    }

    if (moved) {
      mProgressIndicator.show();
      // If both handles moved in one event, the handle that moved farther is reported; a tie goes
      // to the left handle.
      boolean isLeft = Math.abs(dx1) >= Math.abs(dx2);
      onDragDone(isLeft);
      invalidate();
    }

    return moved;
  }

  private boolean isCanDragFrame(float x, float frameLeft) {
    // The hit zone extends half a frame width to the left of the handle and half a frame width
    // past its right edge. With FRAME_WIDTH 32 and frameLeft 100, it accepts x from 84 to 148.
    return (x >= frameLeft - (FRAME_WIDTH / 2) && x <= frameLeft + FRAME_WIDTH * 1.5);
  }

  /**
   * 画矩形
   */
  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Handle positions are meaningless before initData, so nothing is drawn.
    if (!mHasInitData) {
      AssertUtil.check(false, "data has not init");
      return;
    }

    int h = getHeight();
    //left frame
    canvas.drawRect(mLeftFrameLeft, 0, mLeftFrameLeft + FRAME_WIDTH, h, mFramePaint);
    drawFrameLine(canvas, mLeftFrameLeft);
    //right frame
    canvas.drawRect(mRightFrameLeft, 0, mRightFrameLeft + FRAME_WIDTH, h, mFramePaint);
    drawFrameLine(canvas, mRightFrameLeft);
    //top and bottom border
    int l = (int) (mLeftFrameLeft + FRAME_WIDTH);
    int r = (int) (mRightFrameLeft + FRAME_WIDTH);
    canvas.drawRect(l, 0, r, RECT_HEIGHT, mFramePaint);
    canvas.drawRect(l, h - RECT_HEIGHT, r, h, mFramePaint);
  }

  /**
   * 画矩形框的分割线
   */
  private void drawFrameLine(Canvas canvas, float leftFrameLeft) {
    // The line is centered in the handle. With FRAME_WIDTH 32 and a line width of 4, it starts 14
    // px in.
    int left = (int) (leftFrameLeft + (FRAME_WIDTH - FRAME_LINE_WIDTH) / 2);
    int top = (getHeight() - FRAME_LINE_HEIGHT) / 2;
    canvas.drawRect(left, top, left + FRAME_LINE_WIDTH, top + FRAME_LINE_HEIGHT, mFrameLinePaint);
  }

  /**
   * 返回需要展示的裁剪时长
   */
  @Override public String getProgressString() {
    return TimeFormatUtils.formatDuration(true, getCutDuration());
  }

  public long getCutDuration() {
    return getCutDuration(mLeftFrameLeft, mRightFrameLeft);
  }

  private long getCutDuration(float leftFrameLeft, float rightFrameLeft) {
    float cutWidth = rightFrameLeft - leftFrameLeft - FRAME_WIDTH;
    // Rounds up, so any fractional unit counts as a full one. Example: a width of 300 px at 50 per
    // pixel gives 15000.
    return (long) Math.ceil(cutWidth * mPerPxTime);
  }

  @Override public View getView() {
    return this;
  }

  @Override public float getTouchX() {
    // The horizontal center of the right handle.
    return mRightFrameLeft + (FRAME_WIDTH / 2);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The popup is dismissed when the view leaves the window.
    if (mProgressIndicator != null) {
      mProgressIndicator.dismiss();
    }
  }
}
