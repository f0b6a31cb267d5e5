/*
 * Paints the image through a BitmapShader so it can be clipped to a circle or a rounded rectangle.
 * The image setters clear the cached rectangle and onSizeChanged sets a flag, so onDraw rebuilds
 * the inner rectangle and shader whenever the image or the size changes. setupPaintWithShader
 * takes a bitmap from the drawable, or fills one with a solid color. When it finds none, the view
 * falls back to plain ImageView drawing with a full-view mask. Border, background and mask paints
 * exist only after their setters run, so each is drawn only once set.
 */
package com.elrinix.biubiu.media.video.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle or a rounded rectangle, with optional border, background and mask.
 */
@SuppressLint("AppCompatCustomView")
public class CornerImageView extends ImageView {

    /**
     * Values for setShapeType; any value other than SHAPE_CIRCLE falls to the default branch and
     * is drawn as a rounded rectangle.
     */
    public static final int SHAPE_ROUND = 0;
    public static final int SHAPE_CIRCLE = 1;

    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final float DEFAULT_CORNER_RADIUS = 6.0f;

    /**
     * Area inside padding and border where the image is painted; null means onDraw must rebuild it
     * and the shader.
     */
    private RectF mRectF;
    private int mMaskColor;
    /**
     * Stored instead of being passed to the superclass, and read only as a color source when the
     * image itself yields no bitmap.
     */
    private Drawable mBgDrawable;

    /**
     * Stays -1 until setRoundPx is called; the rounded-rectangle radii are clamped at 0, so a
     * negative value gives square corners.
     */
    private float mRoundPx = -1; //圆角的半径
    /**
     * True only after setupPaintWithShader found a bitmap; it selects the shaped drawing path in
     * onDraw.
     */
    private boolean mShouldDrawRoundCorner;
    private int mBorderColor = DEFAULT_BORDER_COLOR;
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;
    private BitmapShader mShader;
    private Paint mPaint;
    private Paint mBackgroundPaint;
    private Paint mMaskPaint;
    private Paint mBorderPaint; //边框的Paint
    private int mShapeType = SHAPE_CIRCLE;
    /**
     * Set by onSizeChanged so the next onDraw recomputes the rectangle for the new bounds.
     */
    private boolean mIsSizeChange = false;
    private RectF mBorderRoundRectF;
    /**
     * Image circle radius and border circle radius, computed in setupPaintWithShader;
     * mBorderRadius is updated only when the border width is positive.
     */
    private float mDrawableRadius, mBorderRadius;
    private boolean mForceNotDrawRoundCorner = false;
    private boolean mDrawMask = true;

    public CornerImageView(Context context) {
        super(context);
    }

    public CornerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CornerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置图片的形状
     * @param shapeType
     */
    public void  setShapeType(int shapeType){
        // Read while drawing and while building the shader; no redraw is requested here.
        mShapeType = shapeType;
    }

    /**
     * 设置边框颜色
     * @param borderColor
     */
    public void setBorderColor(int borderColor){
        // Also updates an existing border paint; if none exists yet, setBorderWidth applies this
        // color when it creates the paint.
        mBorderColor = borderColor;
        if(mBorderPaint != null){
            mBorderPaint.setColor(mBorderColor);
        }
    }

    /**
     * 设置是否绘制遮罩
     * @param drawMask
     */
    public void setDrawMask(boolean drawMask) {
        mDrawMask = drawMask;
    }

    /**
     * 设置边框的宽度
     * @param borderWidth
     * @param strokeWidth
     */
    public void setBorderWidth(int borderWidth, int strokeWidth){
        // mBorderWidth counts both gap and stroke: setBorderWidth(4, 2) insets the image 6px on
        // every side, while the stroke itself is 2px wide.
        mBorderWidth = borderWidth + strokeWidth;
        if(mBorderPaint == null) {
            mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setAntiAlias(true);
            mBorderPaint.setColor(mBorderColor);
        }
        mBorderPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * 设置遮罩的颜色
     * @param maskColor
     */
    public void setMaskColor(int maskColor){
        // A mask color of 0 still disables masking after the paint exists, because both mask
        // methods check mMaskColor.
        mMaskColor = maskColor;
        if(mMaskPaint == null){
            mMaskPaint = new Paint();
            mMaskPaint.setAntiAlias(true);
        }
        mMaskPaint.setColor(mMaskColor);
    }

    protected float getRoundPx() {
        return mRoundPx;
    }

    /**
     * 设置圆角半径
     * @param radius
     */
    public void setRoundPx(float radius) {
        mRoundPx = radius;
    }

    @Override
    public void setBackgroundColor(int color) {
        // The color goes to a paint drawn under the shaped image instead of the view background,
        // and only the shaped path uses it.
        if(mBackgroundPaint == null){
            mBackgroundPaint = new Paint();
            mBackgroundPaint.setAntiAlias(true);
        }
        mBackgroundPaint.setColor(color);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Clearing mRectF makes onDraw rebuild the shader from the new image, and clearing the
        // flag keeps the old shader from being drawn before then.
        mRectF = null;
        mShouldDrawRoundCorner = false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Same invalidation as setImageBitmap.
        mRectF = null;
        mShouldDrawRoundCorner = false;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Same invalidation as setImageBitmap.
        mRectF = null;
        mShouldDrawRoundCorner = false;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        mBgDrawable = background;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A fresh Paint is made on each rebuild, so no old shader remains when the new drawable
        // yields no bitmap.
        if(mRectF == null || mIsSizeChange){
            // For example, a 100x100 view with no padding and mBorderWidth 6 gives the rectangle
            // (6,6)-(94,94).
            mRectF = new RectF(getPaddingLeft() + mBorderWidth, getPaddingTop() + mBorderWidth, getWidth() - getPaddingRight() - mBorderWidth, getHeight() - getPaddingBottom() - mBorderWidth);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            setupPaintWithShader();
            mIsSizeChange = false;
        }

        if(mShouldDrawRoundCorner && !mForceNotDrawRoundCorner){
            switch (mShapeType) {
                // The image fills mDrawableRadius, half the shorter side of mRectF; the background
                // and border use mBorderRadius, half of mBorderWidth further out.
                case SHAPE_CIRCLE:
                    if(mBackgroundPaint != null)
                        canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), mBorderRadius, mBackgroundPaint);
                    canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), mDrawableRadius, mPaint);
                    if(mBorderPaint != null && mBorderWidth > 0) {
                        canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), mBorderRadius, mBorderPaint);
                    }
                    break;

                default:
                    if(mBackgroundPaint != null) {
                        // mBorderWidth/2 is integer division; with mRoundPx 10 and mBorderWidth 6,
                        // the background and border get radius 7 and the image gets 4.
                        float radiusIn = Math.max(mRoundPx - mBorderWidth/2, 0);
                        canvas.drawRoundRect(mRectF, radiusIn, radiusIn, mBackgroundPaint);
                    }
                    // The image corners shrink by the whole border width so they stay within the
                    // inset rectangle.
                    canvas.drawRoundRect(mRectF, Math.max(mRoundPx - mBorderWidth, 0), Math.max(mRoundPx - mBorderWidth, 0), mPaint);
                    if(mBorderPaint != null && mBorderWidth > 0 && mBorderRoundRectF != null){
                        float radiusInner = Math.max(mRoundPx - mBorderWidth/2, 0);
                        canvas.drawRoundRect(mBorderRoundRectF, radiusInner, radiusInner, mBorderPaint);
                    }
                    break;
            }

            // The mask follows the same circle or rounded rectangle as the image, not the whole
            // view.
            if(mDrawMask){
                drawMaskByShareType(canvas);
            }
        }else {
            // Without a bitmap, the plain ImageView drawing is used and the mask covers the full
            // view bounds.
            super.onDraw(canvas);

            if(mDrawMask) {
                drawMask(canvas);
            }
        }
    }

    protected void drawMask(Canvas canvas){
        //添加遮罩部分
        if(mMaskPaint != null && mMaskColor != 0){
            canvas.drawRect(0, 0, getWidth(), getHeight(), mMaskPaint);
        }
    }

    private void drawMaskByShareType(Canvas canvas) {
        //添加遮罩部分
        if(mMaskPaint != null && mMaskColor != 0){
            switch (mShapeType){
                case SHAPE_CIRCLE:
                    canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), mDrawableRadius, mMaskPaint);
                    break;
                default:
                    // Uses the same radius as the background rounded rectangle.
                    float radiusIn = Math.max(mRoundPx - mBorderWidth/2, 0);
                    canvas.drawRoundRect(mRectF, radiusIn, radiusIn, mMaskPaint);
                    break;
            }
        }
    }

    private void setupPaintWithShader() {
        Bitmap bitmap;
        // Bitmap sources are tried in order: a BitmapDrawable, the last layer of a
        // TransitionDrawable cast to BitmapDrawable, a ColorDrawable image, then a ColorDrawable
        // stored as background; anything else leaves no bitmap.
        Drawable drawable = getDrawable();
        if(drawable instanceof BitmapDrawable){
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }else if(drawable instanceof TransitionDrawable){
            TransitionDrawable transitionDrawable = (TransitionDrawable)drawable;
            int numberOfLayers = transitionDrawable.getNumberOfLayers();
            Drawable last = transitionDrawable.getDrawable(numberOfLayers - 1);
            bitmap = ((BitmapDrawable)last).getBitmap();
        }else if(drawable instanceof ColorDrawable){
            // A solid color becomes a bitmap the size of mRectF, so the shader clips it like an
            // image.
            if(mRectF != null) {
                int w = (int) mRectF.width(), h = (int) mRectF.height();
                int color = ((ColorDrawable) drawable).getColor();
                int alpha = Color.alpha(color);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                if(bitmap != null) {
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawARGB(alpha, red, green, blue);
                }
            }else {
                bitmap = null;
            }
        }else if(mBgDrawable instanceof ColorDrawable){
            if(mRectF != null) {
                int w = (int) mRectF.width(), h = (int) mRectF.height();
                int color = ((ColorDrawable) mBgDrawable).getColor();
                int alpha = Color.alpha(color);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                if(bitmap != null) {
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawARGB(alpha, red, green, blue);
                }
            }else {
                bitmap = null;
            }
        }else {
            bitmap = null;
        }

        if(bitmap != null){
            Matrix matrix = new Matrix();
            // With a border, the bitmap is scaled uniformly to cover mRectF and centered, cropping
            // the longer side; a 200x100 bitmap in an 88x88 rect gets scale 0.88 and dx -44.
            if(mBorderWidth > 0) {
                float scale;
                float dx, dy;
                if (bitmap.getWidth() * mRectF.height() > mRectF.width() * bitmap.getHeight()) {
                    scale = mRectF.height() / bitmap.getHeight();
                    dx = (mRectF.width() - bitmap.getWidth() * scale) * 0.5f;
                    dy = 0;
                } else {
                    scale = mRectF.width() / bitmap.getWidth();
                    dy = (mRectF.height() - bitmap.getHeight() * scale) * 0.5f;
                    dx = 0;
                }
                matrix.setScale(scale, scale);
                // dx and dy are rounded to the nearest pixel. The rect's left and top are added
                // because mRectF starts that far into the view.
                matrix.postTranslate((int) (dx + 0.5f) + mRectF.left, (int) (dy + 0.5f) + mRectF.top);

                // The circle fits the shorter side, and the border circle and rectangle lie half
                // of mBorderWidth outside the image edge.
                mDrawableRadius = Math.min(mRectF.height() / 2, mRectF.width() / 2);
                mBorderRadius = mDrawableRadius + mBorderWidth/2;
                if(mShapeType == SHAPE_ROUND) {
                    mBorderRoundRectF = new RectF(mRectF.left - mBorderWidth/2, mRectF.top - mBorderWidth/2, mRectF.right + mBorderWidth/2, mRectF.bottom + mBorderWidth/2);
                }
            }else{
                // Without a border, the bitmap is stretched separately on each axis to fill
                // mRectF, so its aspect ratio is not kept.
                mDrawableRadius = Math.min(mRectF.height() / 2, mRectF.width() / 2);
                matrix.postScale(mRectF.width() /bitmap.getWidth() , mRectF.height() / bitmap.getHeight());
                matrix.postTranslate(mRectF.left, mRectF.top);
            }

            // CLAMP repeats the edge pixels beyond the bitmap, which shows only where the mapped
            // image does not cover the shape.
            mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mShader.setLocalMatrix(matrix);
            mPaint.setShader(mShader);

            mShouldDrawRoundCorner = true;
        }else {
            mShouldDrawRoundCorner = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only marks the change; the rectangle and shader are rebuilt on the next draw.
        mIsSizeChange = true;
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
