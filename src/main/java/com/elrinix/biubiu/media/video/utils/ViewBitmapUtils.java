/*
 * Captures a view's current appearance as a Bitmap, first from its drawing cache and otherwise by
 * drawing it onto a new ARGB_8888 bitmap of its size; returns null when both fail.
 */
package com.elrinix.biubiu.media.video.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 视图截屏
 */
public final class ViewBitmapUtils {

    public static Bitmap captureView(View view) {
        Bitmap bitmap = null;

        // 此处保证DrawingCacheEnabled 开启并取得原始值
        boolean originCacheEnabled = view.isDrawingCacheEnabled();
        view.setDrawingCacheEnabled(true);

        // 根据视图创建一个位图
        view.buildDrawingCache(/* autoScale= */ true);
        Bitmap cacheBitmap = view.getDrawingCache(/* autoScale= */ true);
        // 根据拷贝创建可修改副本
        if (cacheBitmap != null) {
            // Built from the cache bitmap before destroyDrawingCache runs, after which the
            // original cache setting is restored.
            bitmap = Bitmap.createBitmap(cacheBitmap);

            // 处理完及时清理缓存
            view.setDrawingCacheEnabled(originCacheEnabled);
            view.destroyDrawingCache();
        }

        // 如果截取失败，根据视图宽高尺寸，自己创建一个位图
        if (bitmap == null) {
            int w = view.getWidth();
            int h = view.getHeight();
            // A view not yet laid out has zero size, so nothing is drawn and null comes back.
            if (w > 0 && h > 0) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            }
        }

        return bitmap;
    }
}
