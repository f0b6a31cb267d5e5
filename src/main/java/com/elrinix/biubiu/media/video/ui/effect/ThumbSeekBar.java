/*
 * Single-thumb horizontal slider that draws one drawable at a pixel offset and maps that offset to
 * an integer progress between 0 and getRange(). A drag starts only when ACTION_DOWN lands inside
 * the thumb. trackTouchEvent then shifts the offset by each x delta, clamps it to the padded track
 * and recomputes the progress. The listener receives the progress on every move while the thumb is
 * pressed, and a stop callback on each up. setProgress works the other way, turning a 0..1
 * fraction into both offset and progress, and setInValid swaps the thumb for a full colour fill.
 */
package com.elrinix.biubiu.media.video.ui.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.elrinix.biubiu.media.video.R;

//自定义的单滑块SeekBar
public class ThumbSeekBar extends View {
	private static final String TAG = ThumbSeekBar.class.getSimpleName();

	/**
	 * Initial value of mActivePointerId, meaning no pointer is being followed yet.
	 */
	public static final int INVALID_POINTER_ID = 255;
	/**
	 * onSecondaryPointerUp uses this mask and shift to pull the pointer index out of the action
	 * word: action 0x0106 gives (0x0106 & 0xff00) >> 8 = 1.
	 */
	public static final int ACTION_POINTER_INDEX_MASK  = 0x0000ff00, ACTION_POINTER_INDEX_SHIFT = 8;

	private Drawable mThumbDrawable;
	private float mDownMotionX;
	private int mActivePointerId = INVALID_POINTER_ID;
	private boolean mIsDragging;
	/**
	 * Left edge of the thumb in view pixels; trackTouchEvent keeps it between paddingLeft and
	 * width - paddingRight - thumbWidth.
	 */
	private float mThumbOffset;

	private int mMax = 100;
	private int mMin = 0;
	/**
	 * Ranges from 0 to getRange() and is not shifted by mMin.
	 */
	private int mProgress;
	private int mScaledTouchSlop;
	/**
	 * X of the last tracked event; trackTouchEvent moves the thumb by the difference from it, so
	 * ACTION_DOWN resets it to the down x.
	 */
	private float mLastMoveMotionX;
	private OnThumbSeekBarChangeListener listener;
	private double normalizedMinValue;

	private boolean pressedThumb;

	private int thumbWidth;
	private boolean isTouchDown;
	private Paint paint;
	private Paint rectPaint;
	/**
	 * While true, onDraw fills the view with a colour and skips the thumb.
	 */
	private boolean isInValid;


	public ThumbSeekBar(Context context) {
		super(context);
		init();
	}

	public ThumbSeekBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThumbSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * The touch slop decides when a move becomes a drag, and the intrinsic width sets both the hit
	 * area and the usable track length.
	 */
	private void init() {
		setFocusable(true);
		setFocusableInTouchMode(true);

		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mScaledTouchSlop = configuration.getScaledTouchSlop();

		this.mThumbDrawable = getResources().getDrawable(R.drawable.lf_ugc_preview_thumb_seek_bar_normal);
		thumbWidth = mThumbDrawable.getIntrinsicWidth();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectPaint.setStyle(Paint.Style.FILL);
		rectPaint.setColor(getResources().getColor(R.color.lf_record_camera_yellow));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        try {
            if (isInValid) {
                canvas.drawColor(getResources().getColor(R.color.lf_record_camera_translucent_yellow));
            } else {
                drawThumb(mThumbOffset, false, canvas);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
		// The thumb spans the full view height, from the offset to offset + thumbWidth.
		mThumbDrawable.setBounds((int) (screenCoord), 0, (int) (screenCoord + thumbWidth), this.getHeight());
		mThumbDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returned to the framework; true means this view consumed the event.
		boolean hasDealWith = false;
		if (isTouchDown) {
			hasDealWith = super.onTouchEvent(event);
		} else if (event.getPointerCount() > 1) {
			hasDealWith = super.onTouchEvent(event);
		} else if (this.isEnabled()) {
			int i = 0;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					mActivePointerId = event.getPointerId(event.getPointerCount() - 1);
					mDownMotionX = event.getX(event.findPointerIndex(mActivePointerId));
					mLastMoveMotionX = mDownMotionX;
					// Only a down inside the thumb starts tracking; any other down falls back to
					// the default View handling.
					pressedThumb = evalPressedThumb(mDownMotionX);

					if (!pressedThumb) {
						hasDealWith = super.onTouchEvent(event);
					} else {
						hasDealWith = true;
						setPressed(true);
						onStartTrackingTouch();
						// The delta is zero here because mLastMoveMotionX equals the down x, so
						// only the progress is recomputed.
						trackTouchEvent(event);
						// Stops a scrolling parent from intercepting the rest of this gesture.
						attemptClaimDrag();
					}
				}
				break;

				case MotionEvent.ACTION_POINTER_DOWN: {
					i = event.getPointerCount() - 1;
					mDownMotionX = event.getX(i);
					mActivePointerId = event.getPointerId(i);
					invalidate();
					hasDealWith = true;
				}
				break;

				case MotionEvent.ACTION_MOVE: {
					hasDealWith = true;
					if (pressedThumb) {
						if (mIsDragging) {
							trackTouchEvent(event);
						} else {
							// Dragging waits until the finger passes the touch slop. With a slop
							// of 16 and a down at 100, a move to 110 does nothing, while a move to
							// 120 starts the drag and the thumb jumps the whole 20 at once, since
							// the delta is measured from the down x.
							if (Math.abs(event.getX(event.findPointerIndex(mActivePointerId)) - mDownMotionX) > mScaledTouchSlop) {
								setPressed(true);
								Log.e(TAG,"没有拖住最大最小值");
								invalidate();
								onStartTrackingTouch();
								trackTouchEvent(event);
								attemptClaimDrag();
							}
						}

						// Fires on every move while the thumb is pressed, even before the slop is
						// passed, when the progress has not changed yet.
						if (listener != null) {
							listener.onThumbSeekBarValuesChanged(this, mProgress);
						}
					}
				}
				break;

				case MotionEvent.ACTION_POINTER_UP: {
					hasDealWith = true;
					onSecondaryPointerUp(event);
					invalidate();
				}
				break;

				case MotionEvent.ACTION_UP: {
					// If no drag started, a start/track/stop sequence still applies the up x, so
					// the thumb moves by the distance from the last tracked x.
					if (mIsDragging) {
						trackTouchEvent(event);
						onStopTrackingTouch();
						setPressed(false);
					} else {
						onStartTrackingTouch();
						trackTouchEvent(event);
						onStopTrackingTouch();
					}
					invalidate();

					// This stop callback runs on every single-pointer up that reaches the switch,
					// whether or not the thumb was dragged.
					if(listener != null){
						listener.onStopTrackingTouch(this);
					}
					pressedThumb = false;
					hasDealWith = true;
				}
				break;

				case MotionEvent.ACTION_CANCEL: {
					if (mIsDragging) {
						onStopTrackingTouch();
						setPressed(false);
					}
					invalidate();
					hasDealWith = true;
				}
				break;

				default:
					hasDealWith = true;
					break;
			}
		}
		return hasDealWith;
	}

	/**
	 * Decides whether the thumb is touched, given the x coordinate of the touch event.
	 *
	 * @param touchX the x coordinate of the touch event
	 * @return true if the touch lies within the thumb
	 */
	private boolean evalPressedThumb(float touchX) {
		// Both bounds are strict, so a touch exactly on either thumb edge does not count.
		return touchX > mThumbOffset && touchX < (mThumbOffset + thumbWidth);
	}

	private void onSecondaryPointerUp(MotionEvent event) {
		final int action = event.getAction();
		int newPointerIndex = (action & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;
		if(event.getPointerId(newPointerIndex) == mActivePointerId){
			// With two pointers, the index that did not go up is the other one of 0 and 1.
			int newPointIndex = (newPointerIndex == 0) ? 1 : 0;
			mDownMotionX = event.getX(newPointIndex);
			mActivePointerId = event.getPointerId(newPointIndex);
		}
	}

	private void trackTouchEvent(MotionEvent event) {
		// Multi-pointer events leave the thumb and progress unchanged.
		if(event.getPointerCount() > 1) return;

		final int activePointIndex = event.findPointerIndex(mActivePointerId);
		float x;
        // findPointerIndex returns -1 when the active pointer is absent, and getX then throws; the
        // exception is swallowed and the event ignored.
        try {
            x = event.getX(activePointIndex);
        } catch (Exception e) {
            //ignored
            return;
        }

		final float deltaX = x - mLastMoveMotionX;
		final int width = getWidth();

		float scale;

		mThumbOffset += deltaX;
		if(mThumbOffset < getPaddingLeft()){
			scale = 0f;
			mThumbOffset = getPaddingLeft();
		}
		else if(mThumbOffset > (width - getPaddingRight() - thumbWidth)){
			scale = 1f;
			mThumbOffset = width - getPaddingRight() - thumbWidth;
		}else{
			// With width 300, paddings 10 and 10, and thumbWidth 20, the value width is 260; an
			// offset of 140 gives (140 - 10) / 260 = 0.5, so progress is 50 for a range of 100.
			scale = (mThumbOffset - getPaddingLeft()) / getValueWidth();
		}
		// The cast truncates toward zero, so 0.999 * 100 gives 99.
		mProgress =  (int)(getRange() * scale);

		invalidate();

		// Stores the raw finger x rather than the clamped offset, so the next delta follows the
		// finger.
		mLastMoveMotionX = x;
		Log.i("ThumbSeekBar", "mThumbOffset = " + mThumbOffset + ",scale = " + scale + "mProgress = " + mProgress);
	}

	public int getRange(){
		return mMax - mMin;
	}

	public int getValueWidth(){
		// The pixel distance the thumb's left edge can travel.
		return getWidth() - getPaddingLeft() - getPaddingRight() - thumbWidth;
	}

	private void attemptClaimDrag() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	public void setInValid(boolean inValid) {
		isInValid = inValid;
		invalidate();
	}

	public float getThumbOffset(){
		return mThumbOffset;
	}

	/**
	 * Updates the hit-test width and the drawable bounds; drawThumb resets the bounds from the
	 * offset on the next draw.
	 */
	public void setThumbWidth(int width){
		this.thumbWidth = width;
		Rect rect = mThumbDrawable.getBounds();
		mThumbDrawable.setBounds(rect.left, rect.top, rect.left + width, rect.bottom);
		invalidate();
	}

	/**
	 * The fraction is not clamped here. 0.25 with range 100 and value width 260 gives progress 25
	 * and offset paddingLeft + 65.
	 */
	public void setProgress(float progressScale){
		mProgress = (int) (getRange() * progressScale);
		mThumbOffset = getPaddingLeft() + getValueWidth() * progressScale;
		invalidate();
	}

	public int getProgress(){
		return mProgress;
	}

	void onStartTrackingTouch(){
		mIsDragging = true;
	}

	void onStopTrackingTouch(){
		mIsDragging = false;
	}

	public int dip2px(int dpValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Saved state is a Bundle holding the parent state under "SUPER".
		Bundle bundle = new Bundle();
		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		bundle.putDouble("MIN", normalizedMinValue);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable parcelable) {
		// Assumes the Parcelable is the Bundle built in onSaveInstanceState; anything else fails
		// the cast.
		Bundle bundle = (Bundle) parcelable;
		super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
		normalizedMinValue = bundle.getDouble("MIN");
	}

	public interface OnThumbSeekBarChangeListener{
		/**
		 * startPosition receives mProgress.
		 */
		void onThumbSeekBarValuesChanged(ThumbSeekBar bar, int startPosition);
		void onStopTrackingTouch(ThumbSeekBar bar);
	}

	public void setOnThumbSeekBarChangeListener(OnThumbSeekBarChangeListener listener){
		this.listener = listener;
	}
}
