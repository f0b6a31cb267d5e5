/*
 * Draws up to three remote images as overlapping rounded cards, aligned to the bottom and stacked
 * so the first image lies on top. When no URLs are given it draws a single empty-state picture
 * instead. setImageUrls assigns URLs to the fixed slots in IMAGE_CONFIGS and starts a fetch for
 * each slot whose URL changed or whose last load failed. Each ImageLoadListener reports back
 * through a weak reference, and refreshBitmapPaint turns the bitmap into a center-cropping shader
 * Paint. onDraw paints each slot with that Paint or with the slot's placeholder, and onMeasure
 * sizes the view from the slot geometry unless it is given an exact size.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.image.IImageLoaderListener;
import com.elrinix.xlib.image.request.ImageRequest;
import com.elrinix.xlib.image.request.ImageRequestBuilder;

import java.lang.ref.WeakReference;
import java.util.List;

public class TrendingImageView extends View {

    // Rounded corner's radius.
    private static final int ROUND_RADIUS = DisplayUtil.dpToPx(4.0f);

    /**
     * Images' width, height, offsets and placeholders.
     */
    private final ImageConfig[] IMAGE_CONFIGS = {
            new ImageConfig(DisplayUtil.dpToPx(45.7f), DisplayUtil.dpToPx(60.6f), 0, R.drawable.caption_def1),
            new ImageConfig(DisplayUtil.dpToPx(50.8f), DisplayUtil.dpToPx(67.3f), DisplayUtil.dpToPx(25.8f), R.drawable.caption_def2),
            new ImageConfig(DisplayUtil.dpToPx(38.6f), DisplayUtil.dpToPx(52.0f), DisplayUtil.dpToPx(61.2f), R.drawable.caption_def3)
    };

    /**
     * True after setImageUrls received a null or empty list; onMeasure and onDraw then use only
     * mEmptyBitmap.
     */
    private boolean mIsEmptyImage;
    /**
     * Decoded once on the first empty list and dropped again when URLs arrive.
     */
    private Bitmap mEmptyBitmap;

    public TrendingImageView(Context context) {
        super(context);
    }

    public TrendingImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrls(List<String> imageUrls) {
        int i = 0;
        if (!CollectionUtil.isCollectionEmpty(imageUrls)) {
            // Stops at whichever runs out first, the three slots or the list; extra URLs are
            // ignored, and i ends at the first slot left without a URL.
            for (; i < IMAGE_CONFIGS.length && i < imageUrls.size(); i++) {
                ImageConfig config = IMAGE_CONFIGS[i];
                String url = imageUrls.get(i);
                // A slot refetches when its URL changes or its state is -1 (failed or cleared); a
                // slot with the same URL that is loading (0) or loaded (1) is left alone, so
                // setting the same list again starts no new requests.
                if (!StringUtil.equals(config.url, url)
                        || (config.loadState != 0 && config.loadState != 1)) {
                    config.url = url;
                    // With the paint cleared, onDraw shows the placeholder until the new bitmap
                    // arrives.
                    config.paint = null;
                    config.loadState = 0;
                    ImageRequestBuilder builder = ImageHelper.newRequest(url);
                    ImageRequest request = builder.option;
                    request.mWidth = config.width;
                    request.mHeight = config.height;
                    // The listener carries the URL, so a late result is matched to whichever slot
                    // still holds that URL; a result for a URL that has since been replaced
                    // matches no slot and is dropped.
                    builder.fetch(new ImageLoadListener(this, url));
                }
            }
            mIsEmptyImage = false;
            mEmptyBitmap = null;
        } else {
            mIsEmptyImage = true;
            if (mEmptyBitmap == null) {
                mEmptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.topic_empty_pic);
            }
        }

        // clean other images config.
        for (; i < IMAGE_CONFIGS.length; i++) {
            ImageConfig config = IMAGE_CONFIGS[i];
            config.paint = null;
            config.url = null;
            config.loadState = -1;
        }
        invalidate();
    }

    private void onImageLoadSuccess(String url, Bitmap bitmap) {
        // Every slot holding this URL receives the bitmap, so duplicate URLs in the list are all
        // filled by a single result.
        for (ImageConfig config : IMAGE_CONFIGS) {
            if (StringUtil.equals(url, config.url)) {
                config.loadState = 1;
                Paint paint = refreshBitmapPaint(bitmap, config);
                if (paint != null) {
                    invalidate();
                }
            }
        }
    }

    private void onImageLoadFailed(String url, String errorDesc) {
        for (ImageConfig config : IMAGE_CONFIGS) {
            if (StringUtil.equals(url, config.url)) {
                // State -1 makes the next setImageUrls refetch this URL even if it is unchanged;
                // the placeholder stays visible in the meantime.
                config.loadState = -1;
            }
        }
    }

    private Paint refreshBitmapPaint(Bitmap bitmap, ImageConfig config) {
        Paint paint = null;
        if (bitmap != null && !bitmap.isRecycled() && config != null) {
            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            final Matrix drawMatrix = new Matrix();
            float scale;
            float offsetX;
            float offsetY;
            // Center-crop: aspect ratios are compared by cross-multiplying. For example, a 200x100
            // bitmap in a 50x60 slot gives 12000 > 5000, so scale = 60/100 = 0.6, the scaled width
            // is 120 and offsetX = (50 - 120) / 2 = -35, cropping 35 px from each side.
            if (bitmap.getWidth() * config.height > bitmap.getHeight() * config.width) {
                scale = config.height / (float) bitmap.getHeight();
                offsetX = (config.width - scale * bitmap.getWidth()) * 0.5f;
                offsetY = 0.0f;
            } else {
                scale = config.width / (float) bitmap.getWidth();
                offsetX = 0.0f;
                offsetY = (config.height - scale * bitmap.getHeight()) * 0.5f;
            }
            drawMatrix.setScale(scale, scale);
            // The translation is applied after the scale, so the offsets are in slot pixels.
            drawMatrix.postTranslate(Math.round(offsetX), Math.round(offsetY));
            shader.setLocalMatrix(drawMatrix);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            // Stored on the slot so onDraw reuses it; for a null or recycled bitmap the slot is
            // left unchanged and null is returned.
            config.paint = paint;
        }
        return paint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Only a non-exact spec is replaced, and the computed size is then forced as EXACTLY. The
        // width assumes the last slot ends furthest right: 61.2dp + 38.6dp = 99.8dp.
        if (widthMode != MeasureSpec.EXACTLY) {
            int width;
            if (mIsEmptyImage) {
                if (mEmptyBitmap != null) {
                    width = mEmptyBitmap.getWidth();
                } else {
                    width = 0;
                }
            } else {
                ImageConfig lastImageConfig = IMAGE_CONFIGS[IMAGE_CONFIGS.length - 1];
                width = lastImageConfig.width + lastImageConfig.offsetX;
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            int height;
            if (mIsEmptyImage) {
                if (mEmptyBitmap != null) {
                    height = mEmptyBitmap.getHeight();
                } else {
                    height = 0;
                }
            } else {
                // The tallest slot sets the height, 67.3dp from the second slot.
                height = 0;
                for (ImageConfig config : IMAGE_CONFIGS) {
                    if (height < config.height) {
                        height = config.height;
                    }
                }
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The empty state draws only that picture, unscaled, at the top-left corner.
        if (mIsEmptyImage) {
            if (mEmptyBitmap != null) {
                canvas.drawBitmap(mEmptyBitmap, 0, 0, null);
            }
            return;
        }

        int offsetX = 0;
        int offsetY = 0;

        // Draw from the last image so that the first image ends up on top.
        canvas.save();
        for (int i = IMAGE_CONFIGS.length - 1; i >= 0; i--) {
            ImageConfig config = IMAGE_CONFIGS[i];
            Paint paint = config.paint;
            if (paint == null) {
                // A missing paint falls back to the placeholder, which refreshBitmapPaint stores
                // on the slot; later draws reuse it until a load result or a reset replaces it.
                paint = refreshBitmapPaint(
                        BitmapFactory.decodeResource(getResources(), config.placeholderRes),
                        config);
            }
            // The slot is skipped if the placeholder could not be decoded.
            if (paint == null) {
                continue;
            }

            // Translations accumulate on the canvas, so each step moves by the difference from the
            // previous slot. The first step is x = 61.2dp; for slot 1 it is 25.8dp - 61.2dp =
            // -35.4dp, leaving the origin at 25.8dp. Each card's left edge lands at its offsetX
            // and its bottom at the view's bottom.
            int x = config.offsetX - offsetX;
            int y = getHeight() - config.height - offsetY;
            canvas.translate(x, y);
            offsetX += x;
            offsetY += y;

            // bounds spans 0..width by 0..height, the same area the shader matrix maps the bitmap
            // into.
            canvas.drawRoundRect(config.bounds, ROUND_RADIUS, ROUND_RADIUS, paint);
        }
        // Undoes all the accumulated translations at once.
        canvas.restore();
    }

    /**
     * Per-slot geometry in pixels plus load state: -1 for none, failed or cleared, 0 for loading
     * and 1 for loaded.
     */
    private final class ImageConfig {
        int width;
        int height;
        int offsetX = 0;
        String url;
        Paint paint;
        int loadState = -1;
        RectF bounds;
        int placeholderRes;

        public ImageConfig(int width, int height, int offsetX, int placeholderRes) {
            this.width = width;
            this.height = height;
            this.offsetX = offsetX;
            this.placeholderRes = placeholderRes;
            this.bounds = new RectF(0, 0, width, height);
        }
    }

    /**
     * Static and holding the view weakly, so a pending fetch does not keep the view reachable.
     */
    private static final class ImageLoadListener implements IImageLoaderListener{

        private WeakReference<TrendingImageView> viewRef;
        private String imageUrl = null;

        private ImageLoadListener(TrendingImageView view, String url) {
            viewRef = new WeakReference<>(view);
            this.imageUrl = url;
        }

        @Override
        public final boolean onImageLoadSuccessed(Drawable drawable, Bitmap successBitmap) {
            TrendingImageView view = viewRef != null ? viewRef.get() : null;
            if (view == null) {
                // Returns false when the view has already been collected, and true once the bitmap
                // has been handed to it.
                return false;
            } else {
                view.onImageLoadSuccess(this.imageUrl, successBitmap);
                return true;
            }
        }

        @Override
        public final void onImageLoadFailed(String failureMsg) {
            TrendingImageView view = viewRef != null ? viewRef.get() : null;
            if (view != null) {
                view.onImageLoadFailed(this.imageUrl, failureMsg);
            }
        }
    }
}
