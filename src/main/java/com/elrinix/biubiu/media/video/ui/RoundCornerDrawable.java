/*
 * Paints either a solid color or a bitmap into the drawable's bounds, shaped as a rounded
 * rectangle or a circle. The fill area is the bounds shrunk by per-side insets and the stroke
 * width. On the first draw a bitmap is scaled to fit that area and centered through the shader's
 * local matrix. An optional stroke outline and an optional overlay layer are then drawn in the
 * same shape. fromDrawable turns any drawable with a usable size into a bitmap, wrapped in an
 * Options holder.
 */
package com.elrinix.biubiu.media.video.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class RoundCornerDrawable extends Drawable {

    /**
     * When true, draw() outlines the shape with strokePaint after the fill.
     */
    public boolean strokeEnabled;

    private boolean overlay;

    private BitmapShader shader;

    private Bitmap bitmap;

    private Matrix matrix;

    private Paint overlayPaint;

    public Paint fillPaint;

    public Paint strokePaint;

    private int borderColor = Color.WHITE;

    private int insetLeft = 0;

    private int insetTop = 0;

    private int insetRight = 0;

    private int insetBottom = 0;

    /**
     * Corner radius in pixels for ROUND mode, used for both axes of the fill, stroke and overlay
     * shapes.
     */
    public int radius = 0;

    private ClipMode clipMode = ClipMode.ROUND;

    /**
     * Set on the first draw so the fit-and-center matrix is computed only once. Nothing shown
     * resets it, so later bounds changes keep the first matrix.
     */
    private boolean matrixApplied = false;

    public enum ClipMode {
        ROUND,
        CIRCLE
    }

    // The trailing byte argument is ignored.
    public RoundCornerDrawable(int fillColor, ClipMode mode, int borderColor, byte ignored) {
        this(fillColor, mode, borderColor);
    }

    // The trailing byte argument is ignored.
    public RoundCornerDrawable(Bitmap bitmap, ClipMode mode, int borderColor, byte ignored) {
        this(bitmap, mode, borderColor);
    }

    /**
     * CLAMP repeats the bitmap's edge pixels, so the margins left by the fit scaling in draw() are
     * filled with stretched edge colors.
     */
    private RoundCornerDrawable(Bitmap bitmap, ClipMode mode, int borderColor) {
        this.initPaints(mode, borderColor);
        this.bitmap = bitmap;
        this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.fillPaint.setShader(shader);
    }

    private RoundCornerDrawable(int fillColor, ClipMode mode, int borderColor) {
        this.initPaints(mode, borderColor);
        this.fillPaint.setColor(fillColor);
    }

    /**
     * Must run before a bitmap or color is applied, because fillPaint is created here. Stroke
     * width stays at Paint's default unless a caller changes strokePaint. The overlay paint blends
     * with OVERLAY mode.
     */
    private void initPaints(ClipMode mode, int borderColor) {
        this.borderColor = borderColor;
        this.clipMode = mode;
        this.overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setDither(true);
    }

    /**
     * Applies to fill and stroke only; the overlay paint keeps its own alpha.
     */
    @Override
    public final void setAlpha(int alpha) {
        this.fillPaint.setAlpha(alpha);
        this.strokePaint.setAlpha(alpha);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public final void draw(Canvas canvas) {
        int count = canvas.save();
        if (!this.matrixApplied) {
            this.matrixApplied = true;
            if (null != this.bitmap) {
                if (null == this.matrix) {
                    this.matrix = new Matrix();
                } else {
                    this.matrix.reset();
                }
                // Example: inset area 200x100 and bitmap 400x100 give scale = min(0.5, 1.0) = 0.5.
                // The image becomes 200x50 and is shifted down by (100 - 50) / 2 = 25, so it fits
                // whole and stays centered.
                RectF dst = new RectF(this.getInsetBounds());
                float scale;
                scale = Math.min(
                        dst.width() / (float) this.bitmap.getWidth(),
                        dst.height() / (float) this.bitmap.getHeight());
                this.matrix.postScale(scale, scale);
                this.matrix.postTranslate(
                        dst.left + (dst.width() - ((float) this.bitmap.getWidth()) * scale) / 2.0f,
                        dst.top + (dst.height() - ((float) this.bitmap.getHeight()) * scale) / 2.0f);
                this.shader.setLocalMatrix(this.matrix);
                this.fillPaint.setShader(this.shader);
            }
        }
        RectF fillRect = this.getInsetBounds();
        if (this.clipMode == ClipMode.ROUND) {
            canvas.drawRoundRect(fillRect, this.radius, this.radius, this.fillPaint);
        } else if (this.clipMode == ClipMode.CIRCLE) {
            // Half the shorter side, truncated to an int, so the circle fits inside a non-square
            // area.
            int circleRadius = (int) (Math.min(fillRect.width() / 2.0f, fillRect.height() / 2.0f));
            canvas.drawCircle(fillRect.centerX(), fillRect.centerY(), circleRadius, this.fillPaint);
        } else {
            canvas.drawRect(fillRect, this.fillPaint);
        }
        canvas.restoreToCount(count);
        if (this.strokeEnabled) {
            Paint paint = this.strokePaint;
            RectF rectF = new RectF(this.getInsetBounds());

            int saveCount = canvas.save();
            // A stroke is centered on its path, so pulling the rectangle in by half the width
            // keeps the whole line inside the inset area.
            rectF.inset(paint.getStrokeWidth() / 2f, paint.getStrokeWidth() / 2f);
            if (this.clipMode == ClipMode.ROUND) {
                canvas.drawRoundRect(rectF, this.radius, this.radius, paint);
            } else if (this.clipMode == ClipMode.CIRCLE) {
                int circleRadius = (int) (Math.min(rectF.width() / 2.0f, rectF.height() / 2.0f));
                canvas.drawCircle(rectF.centerX(), rectF.centerY(), circleRadius, paint);
            } else {
                canvas.drawRect(rectF, paint);
            }
            canvas.restoreToCount(saveCount);
        }
        if (this.overlay) {
            int overlapSaveCount = canvas.save();
            RectF overlapRect = this.getInsetBounds();
            if (this.clipMode == ClipMode.ROUND) {
                canvas.drawRoundRect(overlapRect, this.radius, this.radius, this.overlayPaint);
            } else if (this.clipMode == ClipMode.CIRCLE) {
                int overlapCircleRadius = (int) (Math.min(overlapRect.width() / 2.0f, overlapRect.height() / 2.0f));
                canvas.drawCircle(overlapRect.centerX(), overlapRect.centerY(), overlapCircleRadius, this.overlayPaint);
            } else {
                canvas.drawRect(overlapRect, this.overlayPaint);
            }
            canvas.restoreToCount(overlapSaveCount);
        }
    }

    /**
     * Builds a new rectangle on each call. The stroke width is clamped at zero and truncated to an
     * int. Example: bounds 0,0,100,100 with stroke 4 and no insets give 4,4,96,96.
     */
    private RectF getInsetBounds() {
        Rect bounds = this.getBounds();
        RectF rectF = new RectF();

        int strokeWidth = (int) Math.max(0.0f, this.strokePaint.getStrokeWidth());
        rectF.left = (float) (bounds.left + insetLeft + strokeWidth);
        rectF.top = (float) (bounds.top + insetTop + strokeWidth);
        rectF.right = (float) (bounds.right - insetRight - strokeWidth);
        rectF.bottom = (float) (bounds.bottom - insetBottom - strokeWidth);

        return rectF;
    }

    /**
     * A BitmapDrawable's own bitmap is reused. Any other drawable with a positive intrinsic size
     * is rendered into a new bitmap, which is RGB_565 when opaque and ARGB_8888 otherwise. This
     * resets that drawable's bounds to its intrinsic size. A null drawable or one without a size
     * yields a null bitmap.
     */
    public static Options fromDrawable(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (null != drawable) {
            final int bitmapWidth = drawable.getIntrinsicWidth();
            final int bitmapHeight = drawable.getIntrinsicHeight();
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                final Bitmap.Config config =
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, config);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(canvas);
            }
        }

        final Options options = new Options((byte) 0);
        options.bitmap = bitmap;
        return options;
    }

    /**
     * Holds drawing settings; fromDrawable fills in only bitmap and leaves the other fields at
     * their defaults.
     */
    public static final class Options {
        public Bitmap bitmap;

        public ClipMode clipMode = ClipMode.ROUND;

        public int insetLeft = 0;

        public int borderColor = Color.WHITE;

        public boolean strokeEnabled = false;

        public int insetTop = 0;

        public int insetRight = 0;

        public int insetBottom = -1;

        public int fillColor = Color.WHITE;

        public int overlayColor = Color.WHITE;

        public int radius;

        // The byte argument is ignored.
        Options(byte ignored) {
            this();
        }

        private Options() {
        }
    }
}
