/*
 * Draws an image span centred on the midpoint of the text line's ascent and descent rather than on
 * the baseline, by moving the canvas before drawing the drawable.
 */
package com.elrinix.biubiu.base.uisupport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public final class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, final int resourceId) {
        super(context, resourceId, ALIGN_BASELINE);
    }

    @Override
    public void draw(@NonNull final Canvas canvas, final CharSequence text,
                     final int start, final int end, final float x,
                     final int top, final int y, final int bottom, @NonNull final Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // This is the line's ascent/descent midpoint minus half the drawable's height. For
        // example, y=100, ascent=-30, descent=8 and bounds bottom 40 give 89-20=69.
        int transY = ((y + fm.descent + y + fm.ascent) / 2) - drawable.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
