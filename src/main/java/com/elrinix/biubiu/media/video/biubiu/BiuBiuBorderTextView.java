/*
 * Draws a text view with a line along each of its four edges, over the normal text rendering,
 * using a filled anti-aliased paint in the theme colour. setBorderVisible switches the outline on
 * or off and forces a redraw.
 */
package com.elrinix.biubiu.media.video.biubiu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.utils.DensityUtil;

public class BiuBiuBorderTextView extends AppCompatTextView {

    private Context mContext;
    /**
     * The stroke width is 6dp. Each line is centred on a view edge, so only the inner half of each
     * stroke lies inside the view's bounds.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mBorderVisible = true;

    public BiuBiuBorderTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The paint colour and stroke width are set only in this two-argument constructor.
        mPaint.setColor(ContextCompat
                .getColor(mContext, R.color.lf_biu_theme_color));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(DensityUtil.dpToPx(mContext, 6.0F));
    }

    public BiuBiuBorderTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The lines run along the top, left, right and bottom edges, so together they form a
        // closed rectangle the size of the view.
        if (mBorderVisible) {
            canvas.drawLine(0, 0, getWidth(), 0, mPaint);
            canvas.drawLine(0, 0, 0, getHeight(), mPaint);
            canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), mPaint);
            canvas.drawLine(0, getHeight(), getWidth(), getHeight(), mPaint);

        }

    }

    public void setBorderVisible(boolean visible) {
        mBorderVisible = visible;
        invalidate();
    }


    /**
     * The argument goes to setBackgroundColor, so it is read as a packed ARGB colour, not as a
     * resource id.
     */
    public void setBackground(int res) {
        setBackgroundColor(res);

    }


}
