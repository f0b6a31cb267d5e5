package com.elrinix.biubiu.features.me.edit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 头像裁剪控件：图片可拖动、双指缩放，中间的圆形区域为裁剪框。The clip area is a centred square
 * of 80% of the shorter side; the image is never scaled or moved so far that it leaves a gap
 * inside it.
 */
public class CropImageView extends View {
    private static final float CLIP_RATIO = 0.8F;
    private static final float MAX_SCALE = 4.0F;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final RectF clipRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    private boolean matrixReady;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        maskPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                float current = getCurrentScale();
                float minScale = getMinScale();
                if (current * scale > MAX_SCALE) {
                    scale = MAX_SCALE / current;
                } else if (current * scale < minScale) {
                    scale = minScale / current;
                }
                matrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                keepInsideClip();
                invalidate();
                return true;
            }
        });
    }

    /**
     * The image starts scaled to just cover the clip area, centred on it. A null bitmap clears the
     * view.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        matrixReady = false;
        if (getWidth() > 0 && getHeight() > 0) {
            resetMatrix();
        }
        invalidate();
    }

    /**
     * Returns the part of the image inside the clip area at its on-screen size, or null when there
     * is no image or the view has not been laid out.
     */
    public Bitmap getClipImage() {
        if (bitmap == null || clipRect.width() <= 0 || clipRect.height() <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap((int) clipRect.width(), (int) clipRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-clipRect.left, -clipRect.top);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        return out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h) * CLIP_RATIO;
        clipRect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        maskPath.reset();
        maskPath.addRect(0, 0, w, h, Path.Direction.CW);
        maskPath.addCircle(clipRect.centerX(), clipRect.centerY(), side / 2, Path.Direction.CCW);
        resetMatrix();
    }

    private void resetMatrix() {
        matrix.reset();
        if (bitmap == null || clipRect.width() <= 0) {
            return;
        }
        float scale = getMinScale();
        matrix.postScale(scale, scale);
        matrix.postTranslate(clipRect.centerX() - bitmap.getWidth() * scale / 2,
                clipRect.centerY() - bitmap.getHeight() * scale / 2);
        matrixReady = true;
    }

    private float getMinScale() {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return 1.0F;
        }
        return Math.max(clipRect.width() / bitmap.getWidth(), clipRect.height() / bitmap.getHeight());
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void keepInsideClip() {
        if (bitmap == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        if (bounds.left > clipRect.left) {
            dx = clipRect.left - bounds.left;
        } else if (bounds.right < clipRect.right) {
            dx = clipRect.right - bounds.right;
        }
        if (bounds.top > clipRect.top) {
            dy = clipRect.top - bounds.top;
        } else if (bounds.bottom < clipRect.bottom) {
            dy = clipRect.bottom - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInsideClip();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            if (!matrixReady) {
                resetMatrix();
            }
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawCircle(clipRect.centerX(), clipRect.centerY(), clipRect.width() / 2, borderPaint);
    }
}
