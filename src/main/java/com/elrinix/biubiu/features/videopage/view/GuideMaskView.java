/*
 * Draws a full-size dark mask with see-through holes over registered highlight areas. addHighLight
 * collects highlights and drops invalid or repeated entries. onDraw lazily builds one cached mask
 * bitmap from them and blits it on each draw. The mask is filled with a dark color, then a bitmap
 * of the highlight shapes is drawn over it with DST_OUT, which erases the mask where the shapes
 * are opaque. Adding a highlight or calling reset drops the cached mask so it is rebuilt.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elrinix.common.util.collection.CollectionUtil;

import java.util.ArrayList;

public class GuideMaskView extends View {
    private Paint mPaint;
    /**
     * DST_OUT keeps the destination only where the source is transparent, so opaque highlight
     * pixels cut holes in the mask.
     */
    private PorterDuffXfermode mDuffXfermode;
    /**
     * Cached result of buildMaskBitmap; null means onDraw must rebuild it.
     */
    private Bitmap mMaskBitmap;
    private ArrayList<HighLightInfo> mHighLightInfoList = new ArrayList<>();

    public GuideMaskView(Context context) {
        this(context, null);
    }

    public GuideMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    public void addHighLight(final HighLightInfo highLightInfo) {
        if (highLightInfo == null) {
            return;
        }
        // A highlight is kept only if its type is rect or bitmap, its rect is non-null, and a
        // bitmap type also carries a bitmap, so the drawing loop can use these fields without
        // checks.
        boolean isValid = (highLightInfo.type == HighLightInfo.TYPE_RECT
                || highLightInfo.type == HighLightInfo.TYPE_BITMAP)
                && highLightInfo.rect != null
                && (highLightInfo.type != HighLightInfo.TYPE_BITMAP || highLightInfo.bitmap != null);
        if (!isValid) {
            return;
        }
        // HighLightInfo does not override equals, so this rejects only the very same instance
        // added twice.
        if (mHighLightInfoList.contains(highLightInfo)) {
            return;
        }
        mHighLightInfoList.add(highLightInfo);
        // Dropping the cached mask makes the next onDraw rebuild it with the new highlight.
        if (mMaskBitmap != null) {
            mMaskBitmap = null;
            invalidate();
        }
    }

    public void addHighLightList(final ArrayList<HighLightInfo> infoList) {
        if (CollectionUtil.isCollectionEmpty(infoList)) {
            return;
        }
        for (HighLightInfo info : infoList) {
            addHighLight(info);
        }
    }

    public void reset() {
        mMaskBitmap = null;
        mHighLightInfoList.clear();
        invalidate();
    }

    /**
     * 构建遮罩蒙版
     */
    private void buildMaskBitmap(int width, int height) {
        mMaskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(mMaskBitmap);
        // 绘制半透明黑色遮罩
        canvas.drawColor(0xB2000000);
        // 绘制高亮区域
        Bitmap highlightBitmap = createHightLightContainer(width, height);
        if (null != highlightBitmap) {
            // The xfermode is set only for this draw and cleared right after, so later uses of
            // mPaint draw normally.
            mPaint.setXfermode(mDuffXfermode);
            canvas.drawBitmap(highlightBitmap, 0, 0, mPaint);
            mPaint.setXfermode(null);
        }
    }

    private Bitmap createHightLightContainer(int width, int height) {
        // With no highlights the mask stays a plain dark fill with no holes.
        if (CollectionUtil.isCollectionEmpty(mHighLightInfoList)) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setAntiAlias(true);

        for (HighLightInfo info : mHighLightInfoList) {
            if (info.type == HighLightInfo.TYPE_RECT) {
                int w = info.rect.width();
                int h = info.rect.height();
                // A rect highlight becomes a circle centred on the rect, with a radius of half its
                // longer side. For a rect at left 20, top 40, 100 wide and 60 high: cx = 70, cy =
                // 70, radius = 50.
                int radius = Math.max(w, h) / 2;
                int cx = info.rect.left + w / 2;
                int cy = info.rect.top + h / 2;
                canvas.drawCircle(cx, cy, radius, paint);
            }
            if (info.type == HighLightInfo.TYPE_BITMAP) {
                int w = info.bitmap.getWidth();
                int h = info.bitmap.getHeight();
                Rect srcRect = new Rect(0, 0, w, h);
                Rect dstRect = info.rect;
                // The whole shape bitmap is scaled into rect, and its opaque pixels become the
                // hole.
                canvas.drawBitmap(info.bitmap, srcRect, dstRect, paint);
            }
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask takes the view's current width and height, which must be positive for
        // Bitmap.createBitmap.
        if (mMaskBitmap == null) {
            buildMaskBitmap(getWidth(), getHeight());
        }
        canvas.drawBitmap(mMaskBitmap, 0, 0, null);
    }


    public static final class HighLightInfo {
        public static final byte TYPE_RECT = 1;
        public static final byte TYPE_BITMAP = 2;

        // 高亮类型：1 在区域内画圆，2 按图片形状高亮
        byte type;

        // 高亮区域
        public Rect rect;

        // 高亮形状图片
        Bitmap bitmap;

        public static HighLightInfo fromBitmap(Bitmap bitmap, Rect rect) {
            HighLightInfo info = new HighLightInfo();
            info.type = TYPE_BITMAP;
            info.bitmap = bitmap;
            info.rect = rect;
            return info;
        }
    }

    public interface IGuideMaskListener {

        HighLightInfo getHighLightInfo();
    }
}
