/*
 * Draws one string centered in a square view, with an optional filled circle behind it. init reads
 * colors, text, size and padding from the CircleTextImageView styleable, and setup copies them
 * into the two Paints. setText and setTextSize change these values later and request a new layout.
 * onMeasure sizes the view to the text width plus padding on both sides, and onDraw centers the
 * text in that square.
 */
package com.elrinix.biubiu.base.uisupport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.elrinix.biubiu.R;

public class CircleTextView extends View {
    private static final int DEFAULT_TEXT_PADDING = 4;
    private static final int DEFAULT_TEXT_COLOR = 0xFF000000;
    /**
     * Fully transparent; onDraw treats this exact value as "draw no circle".
     */
    private static final int DEFAULT_FILL_COLOR = 0x00000000;
    /**
     * In pixels, used until an attribute or setTextSize replaces it.
     */
    private static final int DEFAULT_TEXT_SIZE = 22;
    private final Paint mFillPaint = new Paint();
    private final Paint mTextPaint = new Paint();
    private int mFillColor = DEFAULT_FILL_COLOR;
    private int mTextColor = DEFAULT_TEXT_COLOR;
    private int mTextSize = DEFAULT_TEXT_SIZE;
    private String mTextString;
    private int mTextPadding = DEFAULT_TEXT_PADDING;

    public CircleTextView (final Context context) {
        super(context);
        init(null, 0);
    }

    public CircleTextView (final Context context, final AttributeSet attrs,
                                    final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public CircleTextView (final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        init(attrs, 0);
    }

    private void init(final AttributeSet attrs, final int defStyle) {
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CircleTextImageView, defStyle, 0);

            mFillColor = typedArray.getColor(
                    R.styleable.CircleTextImageView_citv_fill_color,
                    mFillColor);

            mTextString = typedArray.getString(
                    R.styleable.CircleTextImageView_citv_text_text);

            mTextColor = typedArray.getColor(
                    R.styleable.CircleTextImageView_citv_text_color,
                    mTextColor);

            // getDimensionPixelSize converts dimension units to whole pixels; the current field
            // values serve as defaults when an attribute is absent.
            mTextSize = typedArray.getDimensionPixelSize(
                    R.styleable.CircleTextImageView_citv_text_size,
                    mTextSize);

            mTextPadding = typedArray.getDimensionPixelSize(
                    R.styleable.CircleTextImageView_citv_text_padding,
                    mTextPadding);

            typedArray.recycle();

            // Pushes the resolved colors and size into the Paints, so it must come after the
            // attributes are read.
            setup();
        }
    }

    private void setup() {
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setAntiAlias(true);
        mFillPaint.setColor(mFillColor);
    }

    public void setTextSize(final int textSize) {
        mTextSize = textSize;
        mTextPaint.setTextSize(mTextSize);
        // A new size changes the measured text width, so this needs a relayout rather than just a
        // redraw.
        requestLayout();
    }

    public void setText(final String text) {
        mTextString = text;
        // requestLayout because onMeasure derives the size from the text width.
        requestLayout();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (!TextUtils.isEmpty(mTextString)) {
            if (mFillColor != DEFAULT_FILL_COLOR) {
                // The radius is half the width with integer division, e.g. width 49 gives radius
                // 24 around center 24.5.
                canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, getWidth() / 2,
                        mFillPaint);
            }

            if (!TextUtils.isEmpty(mTextString)) {
                final Paint.FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
                // The measured text width is split evenly around the horizontal center.
                final float textStartX = getWidth() / 2
                        - mTextPaint.measureText(mTextString) / 2;
                final int textBaseY = getHeight() / 2 - fontMetricsInt.descent;
                // With height 48, descent 6, top -25 and bottom 7: the base is 24 - 6 = 18, and
                // the text is drawn at 18 + 32 / 2 = 34.
                final int textStartY = textBaseY
                        + (fontMetricsInt.bottom - fontMetricsInt.top) / 2;

                canvas.drawText(mTextString, textStartX, textStartY, mTextPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With empty text the size from super.onMeasure is kept; otherwise both sides become text
        // width plus padding, e.g. 40 px of text with 4 px padding gives 48 x 48, regardless of
        // the parent's spec.
        if (!TextUtils.isEmpty(mTextString)) {
            final int textWidth = (int) mTextPaint.measureText(mTextString)
                    + (2 * mTextPadding);
            setMeasuredDimension(textWidth, textWidth);
        }
    }
}
