/*
 * A TextView that reads imageWidth and imageHeight attributes and, once during construction,
 * resizes its four compound drawables to that size. The new bounds are applied through
 * setCompoundDrawables, which keeps each drawable's bounds as they are.
 */
package com.elrinix.biubiu.media.video.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elrinix.biubiu.media.video.R;

@SuppressLint("AppCompatCustomView")
public class TextImageView extends TextView {

    private int mImageWidth;

    private int mImageHeight;

    /**
     * Skips init, so no attributes are read and no drawables are resized.
     */
    public TextImageView(Context context) {
        super(context);
    }

    public TextImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TextImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * The TypedArray must be recycled after reading. The resize happens here, so only drawables
     * that exist during construction are affected.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextImageView);
        mImageWidth = array.getDimensionPixelOffset(R.styleable.TextImageView_imageWidth, 0);
        mImageHeight = array.getDimensionPixelOffset(R.styleable.TextImageView_imageHeight, 0);
        array.recycle();
        setDrawablesSize();
    }

    private void setDrawablesSize() {
        // Both sizes must be nonzero; otherwise the drawables keep the bounds TextView gave them.
        if (mImageWidth != 0 && mImageHeight != 0) {
            Drawable[] drawables = getCompoundDrawables();
            // getCompoundDrawables returns four slots in the order left, top, right, bottom, and
            // each branch resizes the drawable in its slot.
            for (int i = 0; i < drawables.length; i++) {
                switch (i) {
                    case 0:
                        setDrawableBounds(drawables[0], mImageWidth, mImageHeight);
                        break;
                    case 1:
                        setDrawableBounds(drawables[1], mImageWidth, mImageHeight);
                        break;
                    case 2:
                        setDrawableBounds(drawables[2], mImageWidth, mImageHeight);
                        break;
                    case 3:
                        setDrawableBounds(drawables[3], mImageWidth, mImageHeight);
                        break;
                }
            }

            // Unlike the WithIntrinsicBounds variant, this keeps the bounds just set, so the
            // custom size is what gets drawn.
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

        }

    }

    /**
     * Empty compound drawable slots are skipped.
     */
    private void setDrawableBounds(Drawable drawable, int width, int height) {
        if (null != drawable) {
            drawable.setBounds(0, 0, width, height);
        }
    }
}
