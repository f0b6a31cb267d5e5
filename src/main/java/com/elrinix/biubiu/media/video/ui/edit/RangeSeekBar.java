package com.elrinix.biubiu.media.video.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.utils.DensityUtil;

/**
 * Selects a range of a video between absoluteMin and absoluteMax milliseconds with two thumbs.
 * The whole width of the view stands for the full range; the left thumb is drawn right of its
 * position and the right thumb left of it. The part outside the selection is shaded. The
 * selection never gets shorter than minCutTime.
 */
public class RangeSeekBar extends View {

    public enum Thumb {
        MIN, MAX
    }

    public interface OnRangeSeekBarChangeListener {
        /**
         * action is the MotionEvent action of the touch that changed the values. current and
         * expected are the pressed thumb's normalized position before the move and the one the
         * finger asked for.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action,
                                         boolean isMin, Thumb pressedThumb, float current,
                                         float expected);
    }

    private final long absoluteMinValue;
    private final long absoluteMaxValue;
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private double minNormalizedGap = 0d;
    private long minCutTime;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener listener;
    private Thumb pressedThumb;
    private float downX;

    private final int thumbWidth;
    private final int borderWidth;
    private final int defaultHeight;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, long absoluteMinValue, long absoluteMaxValue) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.thumbWidth = DensityUtil.dpToPx(context, 10);
        this.borderWidth = DensityUtil.dpToPx(context, 2);
        this.defaultHeight = DensityUtil.dpToPx(context, 64);
        int borderColor = getResources().getColor(R.color.lf_video_clip_seekbar_border_color);
        thumbPaint.setColor(borderColor);
        thumbPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(getResources().getColor(R.color.lf_video_clip_seekbar_mask_color));
        shadowPaint.setStyle(Paint.Style.FILL);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setMinCutTime(long minCutTime) {
        this.minCutTime = minCutTime;
        long range = absoluteMaxValue - absoluteMinValue;
        minNormalizedGap = range > 0 ? Math.min(1d, (double) minCutTime / range) : 0d;
    }

    public long getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public long getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public void setSelectedMinValue(long value) {
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(valueToNormalized(value), normalizedMaxValue)));
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue)));
        invalidate();
    }

    private long normalizedToValue(double normalized) {
        return (long) (absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue) + 0.5d);
    }

    private double valueToNormalized(long value) {
        long range = absoluteMaxValue - absoluteMinValue;
        if (range == 0) {
            return 0d;
        }
        return (double) (value - absoluteMinValue) / range;
    }

    private float normalizedToScreen(double normalized) {
        return (float) (normalized * getWidth());
    }

    private double screenToNormalized(float x) {
        int width = getWidth();
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, x / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = defaultHeight;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        int height = getHeight();
        // Shade what is left out of the selection.
        if (minX > 0) {
            canvas.drawRect(0, 0, minX, height, shadowPaint);
        }
        if (maxX < getWidth()) {
            canvas.drawRect(maxX, 0, getWidth(), height, shadowPaint);
        }
        // Top and bottom border of the selection.
        canvas.drawRect(minX, 0, maxX, borderWidth, borderPaint);
        canvas.drawRect(minX, height - borderWidth, maxX, height, borderPaint);
        // The two thumbs.
        canvas.drawRect(minX, 0, minX + thumbWidth, height, thumbPaint);
        canvas.drawRect(maxX - thumbWidth, 0, maxX, height, thumbPaint);
    }

    private Thumb evalPressedThumb(float x) {
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        float range = thumbWidth * 2f;
        boolean minPressed = x >= minX - range && x <= minX + thumbWidth + range;
        boolean maxPressed = x >= maxX - thumbWidth - range && x <= maxX + range;
        if (minPressed && maxPressed) {
            // Both thumbs are in reach: the nearer one wins.
            return Math.abs(x - minX) <= Math.abs(x - maxX) ? Thumb.MIN : Thumb.MAX;
        } else if (minPressed) {
            return Thumb.MIN;
        } else if (maxPressed) {
            return Thumb.MAX;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || absoluteMaxValue <= absoluteMinValue) {
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                pressedThumb = evalPressedThumb(downX);
                if (pressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                notifyListener(action, pressedThumb == Thumb.MIN ? normalizedMinValue : normalizedMaxValue,
                        pressedThumb == Thumb.MIN ? normalizedMinValue : normalizedMaxValue);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    double expected = screenToNormalized(event.getX());
                    double current = pressedThumb == Thumb.MIN ? normalizedMinValue : normalizedMaxValue;
                    trackTouchEvent(expected);
                    if (notifyWhileDragging) {
                        notifyListener(action, current, expected);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    double expected = screenToNormalized(event.getX());
                    double current = pressedThumb == Thumb.MIN ? normalizedMinValue : normalizedMaxValue;
                    trackTouchEvent(expected);
                    setPressed(false);
                    notifyListener(MotionEvent.ACTION_UP, current, expected);
                    pressedThumb = null;
                    invalidate();
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the pressed thumb to the normalized position, keeping at least minCutTime between the
     * two thumbs.
     */
    private void trackTouchEvent(double normalized) {
        if (pressedThumb == Thumb.MIN) {
            normalizedMinValue = Math.max(0d, Math.min(normalized, normalizedMaxValue - minNormalizedGap));
        } else if (pressedThumb == Thumb.MAX) {
            normalizedMaxValue = Math.min(1d, Math.max(normalized, normalizedMinValue + minNormalizedGap));
        }
    }

    private void notifyListener(int action, double current, double expected) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), action,
                    pressedThumb == Thumb.MIN, pressedThumb, (float) current, (float) expected);
        }
    }
}
