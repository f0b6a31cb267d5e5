package com.elrinix.xlib.image.loader.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Scales the source down by sampling, then blurs it with a box blur of the given radius run in
 * three passes (close to a gaussian blur). The result keeps the scaled-down size.
 */
final class BlurTransformation extends BitmapTransformation
{
    private static final String ID = "com.elrinix.xlib.image.loader.glide.BlurTransformation";
    
    private final int radius;
    
    private final int sampling;
    
    public BlurTransformation(int radius, int sampling)
    {
        super();
        this.radius = radius;
        this.sampling = sampling < 1 ? 1 : sampling;
    }
    
    @Override
    public final void updateDiskCacheKey(@NonNull MessageDigest md)
    {
        md.update((ID + radius + "_" + sampling).getBytes(Charset.forName("UTF-8")));
    }
    
    @Override
    public boolean equals(Object o)
    {
        return o instanceof BlurTransformation && ((BlurTransformation)o).radius == radius
                && ((BlurTransformation)o).sampling == sampling;
    }
    
    @Override
    public int hashCode()
    {
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }
    
    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight)
    {
        int width = Math.max(1, source.getWidth() / sampling);
        int height = Math.max(1, source.getHeight() / sampling);
        
        Bitmap output = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.scale(1 / (float)sampling, 1 / (float)sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);
        
        if (radius < 1)
        {
            return output;
        }
        
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        output.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++)
        {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }
    
    /**
     * One direction of a box blur: each output pixel is the mean of the 2 * r + 1 pixels around it
     * in a row (horizontal) or column, edges clamped.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal)
    {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = 2 * r + 1;
        
        for (int line = 0; line < lines; line++)
        {
            int start = horizontal ? line * width : line;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -r; k <= r; k++)
            {
                int p = in[start + clamp(k, length) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < length; i++)
            {
                out[start + i * step] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8)
                        | (sb / window);
                int add = in[start + clamp(i + r + 1, length) * step];
                int remove = in[start + clamp(i - r, length) * step];
                sa += (add >>> 24) - (remove >>> 24);
                sr += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                sb += (add & 0xff) - (remove & 0xff);
            }
        }
    }
    
    private static int clamp(int index, int length)
    {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
