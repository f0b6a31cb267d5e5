/*
 * Rounds the corners of a bitmap for Glide. The radius is given in dp and converted to pixels once
 * using the system display density. transform draws the source through a BitmapShader as a rounded
 * rectangle into an ARGB_8888 bitmap of the source's size, taken from the pool when it can be.
 * Putting the pixel radius into the cache key keeps results with different radii apart.
 */
package com.elrinix.xlib.image.loader.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

final class RoundedCornerTransform extends BitmapTransformation
{
    // 圆角半径，默认为4dp
    private float radius = 0f;
    
    /**
     * 默认4dp
     */
    public RoundedCornerTransform()
    {
        // The default radius is 4 dp.
        this(4f);
    }
    
    /**
     * @param dp 圆角半径
     */
    public RoundedCornerTransform(float dp)
    {
        super();
        // For example, 4 dp at density 2.0 gives a radius of 8 px; the system density is used
        // rather than any app-specific configuration.
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }
    
    @Override
    public final void updateDiskCacheKey(@NonNull MessageDigest md)
    {
        // the class name and the radius are added to the cache key
        md.update((getClass().getName() + radius).getBytes(Charset.forName("UTF-8")));
    }
    
    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight)
    {
        if (source == null)
        {
            return null;
        }
        
        // The output keeps the source size and ignores outWidth and outHeight; pool.get hands back
        // a cleared bitmap, so the area outside the rounded rectangle stays transparent.
        Bitmap output = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        
        if (output == null)
        {
            output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        // The rectangle below matches the source size exactly, so the shader maps the source
        // one-to-one and the CLAMP edges are never reached.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }
    
}
