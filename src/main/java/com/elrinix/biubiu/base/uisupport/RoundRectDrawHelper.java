/*
 * Masks a view's already-drawn content to a rounded rectangle and can stroke a light border around
 * that shape. The owning view passes itself in, sets hasBorder, radii or cornerRadius, and then
 * calls draw once its content is on the canvas. The clip and border paths are cached against the
 * view's last width and height.
 */
package com.elrinix.biubiu.base.uisupport;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import com.elrinix.biubiu.R;
import com.elrinix.common.util.device.DisplayUtil;

public final class RoundRectDrawHelper {

    public boolean hasBorder;
    int cornerRadius = DisplayUtil.dpToPx(10.0f);
    /**
     * Per-corner radii in the float-array form that Path.addRoundRect takes. When non-null, it
     * replaces cornerRadius.
     */
    float[] radii;
    private Paint fillPaint, borderPaint;
    private View view;
    Path clipPath;
    private int lastWidth, lastHeight;
    private Path borderPath;
    private int borderWidth = 2;

    public RoundRectDrawHelper(final View view) {
        this.view = view;
        // The hardware layer gives the view its own offscreen buffer, so the DST_IN fill below
        // blends against the view's pixels.
        this.view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // DST_IN scales the pixels already in the layer by the path's alpha wherever the path is
        // drawn.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(view.getContext().getResources().getColor(R.color.color_eeeeee));
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public final void draw(Canvas canvas) {
        // The paths are rebuilt on the first draw, on a size change and after clipPath is cleared,
        // as RoundRectImageView.setRadius does. Other changes to hasBorder, radii or cornerRadius
        // show up only after that.
        if (view.getWidth() != lastWidth
                || view.getHeight() != lastHeight
                || clipPath == null) {

            final int width = view.getWidth();
            final int height = view.getHeight();

            lastWidth = width;
            lastHeight = height;
            clipPath = new Path();

            if (!hasBorder) {
                if (radii != null) {
                    clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), radii, Path.Direction.CW);
                } else {
                    clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), cornerRadius, cornerRadius, Path.Direction.CW);
                }
            } else {
                borderPath = new Path();
                // Padding is half the stroke width, so a 2px border gives 1px. The clip is inset
                // 1px per side while the centred stroke on the full bounds covers the outer 1px;
                // for example, width 100 clips to 1..99.
                float padding = borderWidth * 1f / 2f;

                if (radii != null) {
                    clipPath.addRoundRect(new RectF(padding, padding, lastWidth - padding, lastHeight - padding), radii, Path.Direction.CW);
                    borderPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), radii, Path.Direction.CW);
                } else {
                    clipPath.addRoundRect(new RectF(padding, padding, lastWidth - padding, lastHeight - padding), cornerRadius, cornerRadius, Path.Direction.CW);
                    borderPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), cornerRadius, cornerRadius, Path.Direction.CW);
                }
            }
        }

        // The mask is drawn before the border, so the border is not scaled by the DST_IN pass.
        canvas.drawPath(clipPath, fillPaint);
        // borderPath is built only by a rebuild while hasBorder is set, so turning the border on
        // later draws nothing until the next rebuild.
        if (hasBorder && borderPath != null) {
            canvas.drawPath(borderPath, borderPaint);
        }
    }
}
