/*
 * Fluent builder around a single ImageRequest: each setter writes one field of it and returns
 * this, and fetch or into ends the chain by passing the request, after applyDefaults, to the
 * IImageLoader. Both ending calls wrap the caller's listener. The wrapper forwards the result
 * first; then, if a stat listener is set and more than 200 ms have passed since the load started,
 * it sends a map with costTime, status, method ("get" or "into"), error on failure, and any extras
 * such as module. fetch posts the loader call through ThreadUtils.runOnUiThread, while into runs
 * on the calling thread and shows the placeholder first. Every call shares the one request object,
 * so reusing a builder carries earlier settings forward.
 */
package com.elrinix.xlib.image.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.elrinix.xlib.image.IImageLoaderListener;
import com.elrinix.xlib.image.IImageOption;
import com.elrinix.xlib.image.ThreadUtils;
import com.elrinix.xlib.image.loader.IImageLoader;

import java.util.HashMap;
import java.util.Map;

public final class ImageRequestBuilder {
    public ImageRequest       option;
    IImageLoader imageLoader;

    /**
     * The URL is stored as the request's origin object; the context is replaced later if into is
     * used.
     */
    public ImageRequestBuilder(Context context, IImageLoader loader, Object url) {
        this.option = new ImageRequest(context, url);
        this.imageLoader = loader;
    }

    public final ImageRequestBuilder placeholder(Drawable drawable) {
        this.option.mPlaceholderDrawable = drawable;
        return this;
    }

    public final ImageRequestBuilder error(Drawable drawable) {
        this.option.mErrorDrawable = drawable;
        return this;
    }

    public final ImageRequestBuilder disableMemCache() {
        this.option.mEnableMemCache = false;
        return this;
    }

    public final ImageRequestBuilder circle() {
        option.mCircle = true;
        return this;
    }

    /**
     * Each call installs a new default BlurConfig, replacing any earlier one.
     */
    public final ImageRequestBuilder blur() {
        option.mBlur = true;
        option.mBlurConfig = new IImageOption.BlurConfig();
        return this;
    }

    /**
     * Delivers the image only through the listener; startTime is read inside the posted runnable,
     * so time spent waiting for the UI thread is not counted.
     */
    public final void fetch(final IImageLoaderListener listener) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ImageRequestBuilder requestBuilder = ImageRequestBuilder.this;
                final long startTime = System.currentTimeMillis();
                // applyDefaults changes the shared request in place before the loader sees it.
                requestBuilder.imageLoader.get(requestBuilder.option.applyDefaults(), new IImageLoaderListener() {
                    @Override
                    public final boolean onImageLoadSuccessed(Drawable drawable, Bitmap bitmap) {
                        // Stays false when no listener was given; whatever the caller's listener
                        // returns goes back to the loader unchanged.
                        boolean result = false;
                        if (listener != null) {
                            result = listener.onImageLoadSuccessed(drawable, bitmap);
                        }

                        // 处理瓶颈事件
                        long duration = System.currentTimeMillis() - startTime;
                        // Example: a success 350 ms after start gives 350 > 200 and sends
                        // costTime=350, status=success, method=get; a load that takes exactly 200
                        // ms sends nothing.
                        if(requestBuilder.option.getStatListener() != null && duration > 200) {
                            Map<String, String> stats = new HashMap<>();
                            stats.put("costTime", String.valueOf(duration));
                            stats.put("status", "success");
                            stats.put("method", "get");
                            // 业务上传的参数 比如 module
                            HashMap<String, String> extras = requestBuilder.option.extras;
                            if (extras != null) {
                                // putAll runs after the fixed keys, so an extra named like
                                // costTime or status overwrites that value.
                                stats.putAll(extras);
                            }
                            requestBuilder.option.getStatListener().onStats(stats);
                        }

                        return result;
                    }

                    @Override
                    public final void onImageLoadFailed(String msg) {
                        if (listener != null) {
                            listener.onImageLoadFailed(msg);
                        }

                        long duration = System.currentTimeMillis() - startTime;
                        if(requestBuilder.option.getStatListener() != null && duration > 200) {
                            Map<String, String> stats = new HashMap<>();
                            stats.put("costTime", String.valueOf(duration));
                            stats.put("status", "failed");
                            stats.put("method", "get");
                            // msg goes into the map as given, and a HashMap accepts a null value.
                            stats.put("error", msg);
                            // 业务上传的参数 比如 module
                            HashMap<String, String> extras = requestBuilder.option.extras;
                            if (extras != null) {
                                stats.putAll(extras);
                            }
                            requestBuilder.option.getStatListener().onStats(stats);
                        }

                    }
                });
            }
        });
    }

    /**
     * Stored under the key "module"; calling again replaces the earlier value.
     */
    public final ImageRequestBuilder module(String module) {
        if (option.extras == null) {
            option.extras = new HashMap<String, String>();
        }
        option.extras.put("module", module);
        return this;
    }

    /**
     * view must not be null because its context is read at once; when that context is null the
     * method returns without calling the listener.
     */
    public final void into(final View view, final IImageLoaderListener listener) {
        if (view.getContext() == null) {
            return;
        }

        // The loader then works with the view's context instead of the constructor's.
        option.mContext = view.getContext();
        Drawable placeHolder = option.getPlaceHolderDrawable();

        // The placeholder is shown synchronously before loading starts; an ImageView gets it as
        // its image and any other view gets it as its background.
        if (placeHolder != null) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(placeHolder);
            } else {
                view.setBackground(placeHolder);
            }
        }

        // Unlike fetch, this path is not posted to the UI thread, so it must be called there
        // because Android views may only be touched from that thread.
        final long startTime = System.currentTimeMillis();
        imageLoader.load(option.applyDefaults(), view, new IImageLoaderListener() {
            @Override
            public final boolean onImageLoadSuccessed(Drawable drawable, Bitmap bitmap) {
                boolean result = false;
                if (listener != null) {
                    result = listener.onImageLoadSuccessed(drawable, bitmap);
                }

                // 处理瓶颈事件
                long duration = System.currentTimeMillis() - startTime;
                if(ImageRequestBuilder.this.option.getStatListener() != null && duration > 200) {
                    Map<String, String> stats = new HashMap<>();
                    stats.put("costTime", String.valueOf(duration));
                    stats.put("status", "success");
                    stats.put("method", "into");
                    // 业务上传的参数 比如 module
                    HashMap<String, String> extras = ImageRequestBuilder.this.option.extras;
                    if (extras != null) {
                        stats.putAll(extras);
                    }
                    ImageRequestBuilder.this.option.getStatListener().onStats(stats);
                }

                return result;
            }

            @Override
            public final void onImageLoadFailed(String msg) {
                if (listener != null) {
                    listener.onImageLoadFailed(msg);
                }

                long duration = System.currentTimeMillis() - startTime;
                if(ImageRequestBuilder.this.option.getStatListener() != null && duration > 200) {
                    Map<String, String> stats = new HashMap<>();
                    stats.put("costTime", String.valueOf(duration));
                    stats.put("status", "failed");
                    stats.put("method", "into");
                    stats.put("error", msg);
                    // 业务上传的参数 比如 module
                    HashMap<String, String> extras = ImageRequestBuilder.this.option.extras;
                    if (extras != null) {
                        stats.putAll(extras);
                    }
                    ImageRequestBuilder.this.option.getStatListener().onStats(stats);
                }
            }
        });
    }

    public interface IImageDownloadCallback {
        /**
         * Reports which URL finished downloading and whether the result was a GIF.
         */
        void onDownloadSuccess(String url, boolean isGif);

        void onDownloadFailed();
    }

}
