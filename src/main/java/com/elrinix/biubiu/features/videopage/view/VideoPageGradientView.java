/*
 * Fills the view with a top-to-bottom gradient: the cover color at both edges and the non-cover
 * color in the middle.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elrinix.biubiu.R;

public class VideoPageGradientView extends View {

    public VideoPageGradientView(Context context) {
        this(context, null);
    }

    public VideoPageGradientView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        int cover = getResources().getColor(R.color.constant_cover);
        int nonCover = getResources().getColor(R.color.constant_non_cover);

        Paint paint = new Paint();
        // With null positions the six colors are spaced evenly at 0, 0.2, 0.4, 0.6, 0.8 and 1. In
        // a 1000px-tall view the cover color fades out over the first 200px and back in over the
        // last 200px.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, height,
                new int[]{cover, nonCover, nonCover, nonCover, nonCover, cover},
                null, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.drawRect(0, 0, width, height, paint);
    }
}
