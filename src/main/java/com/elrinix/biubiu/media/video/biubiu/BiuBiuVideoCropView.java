/*
 * Shows where a video sits inside this view when it is fitted and centred, dims the video area
 * outside a movable crop frame, and converts that frame back to source-video pixels. setVideoSize
 * stores the source size and an optional starting frame. updateVideoRect then works out the scale,
 * the video rect, the size limits and the crop rect; it runs at once if the view already has a
 * size, and otherwise from onSizeChanged. onTouchEvent moves the frame with one finger and resizes
 * it with a two-finger pinch, always keeping it inside the video rect. onDraw paints the corners,
 * a three-by-three grid and the dim layer, and getCropRect returns null until both rects exist.
 */
package com.elrinix.biubiu.media.video.biubiu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.common.util.device.DisplayUtil;

/**
 * 视频裁剪工具.
 */
public class BiuBiuVideoCropView extends View {

    /**
     * Pinch sensitivity: each pixel of change in finger spread adds this much to the size factor,
     * so spreading the fingers by 200dp doubles the frame. For example, if 200dp is 400px,
     * spreading by 20px gives a factor of 1 + 20/400 = 1.05.
     */
    private static final float SCALE_PER_PX = 1.0f / DisplayUtil.dpToPx(200.0f);

    /**
     * 绘制视频区域的背景，显示视频在控件中的真实大小及位置.
     */
    private Paint mVideoBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 绘制裁剪的边框.
     */
    private Paint mCropPaint;

    /**
     * Source video size in pixels; updateVideoRect does nothing while either value is zero or
     * negative.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * 视频在控件中的实际显示区域.
     */
    private Rect mVideoRect;
    /**
     * 裁剪区域，mCropRect是相对于控件的，不是相对于视频本身.
     */
    private Rect mCropRect;
    /**
     * 第一次展示的裁剪区域.
     */
    private Rect mFirstCropRect;
    /**
     * 裁剪框四角的尺寸.
     */
    private int mCropCornerSize;
    /**
     * 裁剪框四角的粗细.
     */
    private int mCropCornerStrokeWidth;
    /**
     * 视频在控件中显示时的缩放比例.
     */
    private float mScale;
    /**
     * 最小和最大的裁剪长宽.
     */
    private int mMinCropSize;
    /**
     * Both limits are set in updateVideoRect: the max is the shorter side of the video as shown,
     * and the min is half of that.
     */
    private int mMaxCropSize;
    /**
     * Finger spread at the previous two-pointer event, so each scale step uses only the change
     * since that event.
     */
    private float mLastPointersDistance;
    /**
     * Set only when a down event leaves two or more pointers on screen, and cleared on every down.
     */
    private boolean mCanScale;
    /**
     * Set when a single finger lands inside the crop rect and cleared on every down, so adding a
     * second finger ends the drag.
     */
    private boolean mCanDrag;
    /**
     * Last touch point of the drag. It is moved to each new point so that dx and dy are
     * increments, and the same object is reused across gestures.
     */
    private PointF mDownPoint;

    public BiuBiuVideoCropView(Context context) {
        this(context, null);
    }

    public BiuBiuVideoCropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mVideoBgPaint.setColor(getResources().getColor(R.color.black_50));
        // SRC_OUT keeps this paint only where the layer is still empty. Drawn after the crop rect,
        // it dims the video area and clears the pixels under the frame.
        mVideoBgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        mCropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCropPaint.setColor(getResources().getColor(R.color.white_100));
        mCropCornerSize = DisplayUtil.dpToPx(30.0f);
        mCropCornerStrokeWidth = DisplayUtil.dpToPx(4.0f);
    }

    /**
     * Takes the starting frame in source pixels and drops the derived rects so stale ones are not
     * drawn or returned. If the view has no size yet, onSizeChanged computes the rects later.
     */
    public void setVideoSize(int videoWidth, int videoHeight, Rect firstCropRect) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mFirstCropRect = firstCropRect;
        mVideoRect = null;
        mCropRect = null;

        if (getWidth() > 0 && getHeight() > 0) {
            updateVideoRect();
            invalidate();
        }
    }

    /**
     * 获取裁剪区域，该位置相对于视频的原始大小.
     */
    public Rect getCropRect() {
        Rect rect = null;

        // The check that mScale is above zero keeps the reciprocal below finite.
        if (mVideoRect != null && mCropRect != null && mScale > 0) {
            float scale = 1 / mScale;

            // Reverses the view mapping: subtract the video offset, then divide by the scale.
            // Right and bottom are the converted left and top plus the scaled size. For example,
            // at scale 0.5625 with the video at 0, a crop left of 100 gives 177, and a width of
            // 607 gives a right edge of 1256.
            int left = (int) ((mCropRect.left - mVideoRect.left) * scale);
            int right = (int) (left + mCropRect.width() * scale);

            int top = (int) ((mCropRect.top - mVideoRect.top) * scale);
            int bottom = (int) (top + mCropRect.height() * scale);
            rect = new Rect(left, top, right, bottom);
        }

        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no crop rect there is nothing to move, so the event goes to the default View
        // handling.
        if (mCropRect == null) {
            return super.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mCanScale = false;
                mCanDrag = false;

                // The distance between the first two pointers is the starting point for the pinch.
                if (event.getPointerCount() >= 2) {
                    mCanScale = true;

                    float distance = (float) Math.hypot(event.getX(0) - event.getX(1),
                        event.getY(0) - event.getY(1));
                    mLastPointersDistance = distance;

                } else if (event.getPointerCount() == 1) {
                    float x = event.getX();
                    float y = event.getY();

                    // A drag starts only when the finger lands inside the frame; a touch outside
                    // it is consumed but moves nothing.
                    if (mCropRect.contains((int) x, (int) y)) {
                        if (mDownPoint == null) {
                            mDownPoint = new PointF();
                        }
                        mDownPoint.set(x, y);

                        mCanDrag = true;
                    }
                }

                // 按下后继续执行移动的处理
            case MotionEvent.ACTION_MOVE:
                // Also reached straight after a down. A drag then has dx and dy of zero and a
                // pinch has a factor of exactly 1, so this pass only reapplies the size limits and
                // bounds.
                if (mCanDrag) {
                    float x = event.getX();
                    float y = event.getY();

                    // event.getX() and getY() read the first pointer.
                    int dx = (int) (x - mDownPoint.x);
                    int dy = (int) (y - mDownPoint.y);

                    int rectWidth = mCropRect.width();
                    int rectHeight = mCropRect.height();

                    // Each axis is kept inside the video rect with the frame size unchanged: if
                    // the right edge overshoots, the whole frame slides back left.
                    int newLeft = mCropRect.left + dx;
                    if (newLeft < mVideoRect.left) {
                        newLeft = mVideoRect.left;
                    }

                    int newRight = newLeft + rectWidth;
                    if (newRight > mVideoRect.right) {
                        newRight = mVideoRect.right;
                        newLeft = newRight - rectWidth;
                    }

                    int newTop = mCropRect.top + dy;
                    if (newTop < mVideoRect.top) {
                        newTop = mVideoRect.top;
                    }

                    int newBottom = newTop + rectHeight;
                    if (newBottom > mVideoRect.bottom) {
                        newBottom = mVideoRect.bottom;
                        newTop = newBottom - rectHeight;
                    }

                    mCropRect.set(newLeft, newTop, newRight, newBottom);
                    mDownPoint.set(x, y);

                    invalidate();
                } else if (event.getPointerCount() >= 2) {
                    float distance = (float) Math.hypot(event.getX(0) - event.getX(1),
                        event.getY(0) - event.getY(1));

                    if (mCanScale) {
                        int centerX = mCropRect.centerX();
                        int centerY = mCropRect.centerY();

                        float offsetDistance = distance - mLastPointersDistance;
                        float factor = 1 + offsetDistance * SCALE_PER_PX;

                        // The new size comes from the width alone and is used for both sides, so
                        // after a pinch the frame is square and within the min and max sizes.
                        int newSize = (int) (mCropRect.width() * factor);
                        if (newSize > mMaxCropSize) {
                            newSize = mMaxCropSize;
                        } else if (newSize < mMinCropSize) {
                            newSize = mMinCropSize;
                        }

                        // The square stays centred on the old centre. An odd size loses a pixel:
                        // size 301 at centre 500 spans 350 to 650.
                        int newLeft = centerX - newSize / 2;
                        int newRight = centerX + newSize / 2;
                        int newTop = centerY - newSize / 2;
                        int newBottom = centerY + newSize / 2;

                        // An edge past the video rect slides the square back inside instead of
                        // shrinking it. The max size is the shorter video side, so the square
                        // fits.
                        if (newLeft < mVideoRect.left) {
                            newLeft = mVideoRect.left;
                            newRight = newLeft + newSize;
                        }
                        if (newRight > mVideoRect.right) {
                            newRight = mVideoRect.right;
                            newLeft = newRight - newSize;
                        }

                        if (newTop < mVideoRect.top) {
                            newTop = mVideoRect.top;
                            newBottom = newTop + newSize;
                        }

                        if (newBottom > mVideoRect.bottom) {
                            newBottom = mVideoRect.bottom;
                            newTop = newBottom - newSize;
                        }

                        mCropRect.set(newLeft, newTop, newRight, newBottom);

                        invalidate();
                    }

                    mLastPointersDistance = distance;
                }
                break;

            default:
                break;
        }

        // Once a crop rect exists every event is claimed, so the rest of the gesture keeps
        // arriving here.
        return true;
    }


    /**
     * 更新视频的大小坐标.
     */
    private void updateVideoRect() {
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            return;
        }

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        // The smaller ratio makes the whole video fit. For a 1080x1920 view and a 1920x1080 video,
        // widthScale 0.5625 is below heightScale 1.78, which gives a 1080x607 video rect with its
        // top at 656.
        float widthScale = (float) viewWidth / (float) mVideoWidth;
        float heightScale = (float) viewHeight / (float) mVideoHeight;
        if (heightScale < widthScale) {
            mScale = heightScale;
        } else {
            mScale = widthScale;
        }

        int videoWidth = (int) (mScale * mVideoWidth);
        int videoHeight = (int) (mScale * mVideoHeight);

        int left = (viewWidth - videoWidth) / 2;
        int top = (viewHeight - videoHeight) / 2;
        int right = left + videoWidth;
        int bottom = top + videoHeight;

        mVideoRect = new Rect(left, top, right, bottom);

        int cropViewLeft;
        int cropViewRight;
        int cropViewTop;
        int cropViewBottom;
        // In that example the largest frame is 607 and the smallest is 303.
        mMaxCropSize = Math.min(videoHeight, videoWidth);
        mMinCropSize = (int) (mMaxCropSize * 0.5);

        // A starting frame is used only if it lies within the source video's pixel bounds;
        // otherwise the frame is a square of the largest size, centred in the view.
        if (mFirstCropRect == null || mFirstCropRect.left < 0 || mFirstCropRect.right > mVideoWidth
            || mFirstCropRect.top < 0 || mFirstCropRect.bottom > mVideoHeight) {
            /**
             * 初始裁剪的具体大小.
             */
            int cropSize = mMaxCropSize;

            cropViewLeft = (viewWidth - cropSize) / 2;
            cropViewRight = cropViewLeft + cropSize;

            cropViewTop = (viewHeight - cropSize) / 2;
            cropViewBottom = cropViewTop + cropSize;
        } else {
            // Maps the starting frame from source pixels to view pixels by scaling it and adding
            // the video rect's offset. Its aspect ratio is kept, so this frame need not be square.
            cropViewLeft = (int) (mVideoRect.left + mFirstCropRect.left * mScale);
            cropViewRight = (int) (cropViewLeft + mFirstCropRect.width() * mScale);
            cropViewTop = (int) (mVideoRect.top + mFirstCropRect.top * mScale);
            cropViewBottom = (int) (cropViewTop + mFirstCropRect.height() * mScale);
        }

        mCropRect = new Rect(cropViewLeft, cropViewTop, cropViewRight, cropViewBottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Rebuilds every rect for the new size, which also replaces the crop rect and discards any
        // change the user made.
        updateVideoRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setVideoSize and a layout have both produced rects.
        if (mVideoRect == null || mCropRect == null) {
            return;
        }

        // Corners and grid go straight onto the canvas. The layer drawn after them is transparent
        // over the crop area, so they stay visible.
        drawCropCorner(canvas);
        drawCropLine(canvas);

        // The offscreen layer makes SRC_OUT combine only the frame and the dim fill, not what is
        // already on the canvas.
        canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
            Canvas.ALL_SAVE_FLAG);
        Path path = new Path();
        path.addRect(new RectF(mCropRect), Path.Direction.CW);
        // The frame is filled first so the SRC_OUT fill of the video rect clears it and dims the
        // rest of the video; restore then composites the layer.
        canvas.drawPath(path, mCropPaint);
        canvas.drawRect(mVideoRect, mVideoBgPaint);

        canvas.restore();
    }

    /**
     * 绘制裁剪框四角.
     */
    private void drawCropCorner(Canvas canvas) {
        //左上角
        canvas.drawRect(mCropRect.left,
            mCropRect.top,
            mCropRect.left + mCropCornerSize,
            mCropRect.top + mCropCornerStrokeWidth, mCropPaint);

        // Each corner is an L made of two bars. The horizontal bar has the corner length and the
        // stroke thickness, and the vertical bar starts past the stroke so the two do not overlap.
        canvas.drawRect(mCropRect.left,
            mCropRect.top + mCropCornerStrokeWidth,
            mCropRect.left + mCropCornerStrokeWidth,
            mCropRect.top + mCropCornerSize, mCropPaint);

        //右上角
        canvas.drawRect(mCropRect.right - mCropCornerSize,
            mCropRect.top,
            mCropRect.right,
            mCropRect.top + mCropCornerStrokeWidth, mCropPaint);

        canvas.drawRect(mCropRect.right - mCropCornerStrokeWidth,
            mCropRect.top + mCropCornerStrokeWidth,
            mCropRect.right,
            mCropRect.top + mCropCornerSize, mCropPaint);

        //左下角
        canvas.drawRect(mCropRect.left,
            mCropRect.bottom - mCropCornerStrokeWidth,
            mCropRect.left + mCropCornerSize,
            mCropRect.bottom, mCropPaint);

        // In the bottom corners the vertical bar stops one stroke above the bottom edge, where the
        // horizontal bar begins.
        canvas.drawRect(mCropRect.left,
            mCropRect.bottom - mCropCornerSize,
            mCropRect.left + mCropCornerStrokeWidth,
            mCropRect.bottom - mCropCornerStrokeWidth, mCropPaint);

        //右下角
        canvas.drawRect(mCropRect.right - mCropCornerSize,
            mCropRect.bottom - mCropCornerStrokeWidth,
            mCropRect.right,
            mCropRect.bottom, mCropPaint);

        canvas.drawRect(mCropRect.right - mCropCornerStrokeWidth,
            mCropRect.bottom - mCropCornerSize,
            mCropRect.right,
            mCropRect.bottom - mCropCornerStrokeWidth, mCropPaint);
    }

    /**
     * 绘制裁剪的辅助线.
     */
    private void drawCropLine(Canvas canvas) {
        // The cell size comes from the width alone and is used for the rows too, so the rows match
        // thirds only when the frame is square. Integer division puts any remainder in the last
        // cell: a width of 607 gives lines at 202 and 404.
        int edgeLength = mCropRect.width();
        int gridWidth = edgeLength / 3;

        //添加两条横向切割线
        canvas.drawLine(mCropRect.left, mCropRect.top + gridWidth,
            mCropRect.right, mCropRect.top + gridWidth, mCropPaint);

        canvas.drawLine(mCropRect.left, mCropRect.top + gridWidth * 2,
            mCropRect.right, mCropRect.top + gridWidth * 2, mCropPaint);

        //添加两条竖向切割线
        canvas.drawLine(mCropRect.left + gridWidth, mCropRect.top,
            mCropRect.left + gridWidth, mCropRect.bottom, mCropPaint);

        canvas.drawLine(mCropRect.left + gridWidth * 2, mCropRect.top,
            mCropRect.left + gridWidth * 2, mCropRect.bottom, mCropPaint);
    }

}
