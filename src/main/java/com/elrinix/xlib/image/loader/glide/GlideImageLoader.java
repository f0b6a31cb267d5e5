/*
 * Adapts the IImageLoader interface onto Glide. Each of load, download and get first calls
 * buildRequest, which turns an IImageOption into a configured RequestBuilder, or into null when
 * the processed URL is null or the context Activity is already destroyed. load posts the request
 * to the UI thread and sends it to an ImageView or to a target that sets the view background.
 * download blocks on a FutureTarget for the cached file. get starts the request so that the
 * attached listener sees the result. Two listener wrappers turn Glide's success and failure
 * callbacks into IImageLoaderListener calls, and the cache methods act on the process-wide Glide
 * singleton.
 */
package com.elrinix.xlib.image.loader.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.elrinix.xlib.image.IImageLoaderListener;
import com.elrinix.xlib.image.IImageOption;
import com.elrinix.xlib.image.ThreadUtils;
import com.elrinix.xlib.image.loader.IImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;

public final class GlideImageLoader
        implements IImageLoader
{
    /**
     * The name matches Glide's default disk cache directory name and is joined under the external
     * cache directory by getCacheFilePath.
     */
    private static final String CACHE_2_DISK_DIR = "image_manager_disk_cache";
    
    static final class Marker
    {
        
    }
    
    @Override
    public final String getCacheFilePath(final Context context)
    {
        String path = null;
        
        // If getExternalCacheDir() returns null (no shared storage), File(null, child) treats the
        // name as a relative path, so getAbsolutePath resolves it against the process working
        // directory.
        File file = new File(context.getExternalCacheDir(), CACHE_2_DISK_DIR);
        
        path = file.getAbsolutePath();
        
        return path;
    }
    
    @Override
    public final void clearMemCache(final Context context)
    {
        // Posted to the UI thread because Glide's clearMemory must run on the main thread.
        ThreadUtils.runOnUiThread(new Runnable()
                                  {
                                      @Override
                                      public final void run()
                                      {
                                          Glide.get(context).clearMemory();
                                      }
                                  });
    }
    
    @Override
    public final void trimMemory(Context context, int level)
    {
        // The level is passed through unchanged, but the category below is set to LOW on every
        // call whatever the level, and it stays in force on the Glide singleton for later loads.
        Glide.get(context).trimMemory(level);
        
        // 内存不够，降低使用级别
        Glide glide = Glide.get(context);
        MemoryCategory category = MemoryCategory.LOW;
        glide.setMemoryCategory(category);
    }
    
    @Override
    public final void clearDiskCache(final Context context)
    {
        Glide glide = Glide.get(context);
        // Glide requires clearDiskCache to be called off the main thread, so callers must invoke
        // this from a background thread.
        glide.clearDiskCache();
    }
    
    @Override
    public final void load(final IImageOption cfg, final View v, final IImageLoaderListener listener)
    {
        // A null request means either the URL was null, in which case buildRequest has already
        // told the listener, or the Activity was destroyed, in which case no callback is made.
        final RequestBuilder request = buildRequest(cfg, v, listener);
        
        if (request == null)
        {
            return;
        }
        
        // Building the request happens on the caller's thread; only into(), which Glide requires
        // on the main thread, is posted.
        ThreadUtils.runOnUiThread(new Runnable()
                                  {
                                      @Override
                                      public final void run()
                                      {
                                          // The target's resource type must match how buildRequest
                                          // typed the request: asBitmap when loadBitmap is set,
                                          // otherwise asGif or asDrawable, which both fit a
                                          // Drawable target because GifDrawable is a Drawable.
                                          if (cfg.loadBitmap())
                                          {
                                              if (v instanceof ImageView)
                                              {
                                                  request.into((ImageView)v);
                                              }
                                              else
                                              {
                                                  // A SimpleTarget built without a size asks for the
                                                  // original size, so a non-ImageView gets the full
                                                  // image unless buildRequest set an override.
                                                  request.into(new SimpleTarget<Bitmap>()
                                                  {
                                                      @Override
                                                      public final void onResourceReady(Bitmap resource,
                                                              Transition<? super Bitmap> transition)
                                                      {
                                                          // BitmapDrawable(Bitmap) without Resources uses the
                                                          // default density for its intrinsic size.
                                                          v.setBackgroundDrawable(new BitmapDrawable(resource));
                                                      }
                                                  });
                                              }
                                          }
                                          else
                                          {
                                              if (v instanceof ImageView)
                                              {
                                                  request.into((ImageView)v);
                                              }
                                              else
                                              {
                                                  request.into(new SimpleTarget<Drawable>()
                                                  {
                                                      @Override
                                                      public final void onResourceReady(Drawable resource,
                                                              Transition<? super Drawable> transition)
                                                      {
                                                          v.setBackgroundDrawable(resource);
                                                      }
                                                  });
                                              }
                                          }
                                      }
                                  });
    }
    
    @Override
    public final String download(final IImageOption cfg)
    {
        String path = null;
        
        RequestBuilder<?> request = buildRequest(cfg, null, null);
        
        if (request == null)
        {
            return null;
        }
        
        // The file is fetched at original size, with no listener attached, so any failure only
        // shows up as a null return.
        FutureTarget<File> future = request.downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        try
        {
            // get() blocks until the file is ready, so download must be called off the main
            // thread.
            File file = future.get();
            
            if (file != null)
            {
                path = file.getAbsolutePath();
            }
        }
        catch (Exception e)
        {
            // Any failure, including interruption, leaves path null.
            e.printStackTrace();
        }
        finally
        {
            // Cancelling in finally releases the request whether get() succeeded or threw.
            future.cancel(true);
        }
        
        return path;
    }
    
    @Override
    public final void get(IImageOption cfg, IImageLoaderListener listener)
    {
        // into() below runs on the caller's thread, which Glide requires to be the main thread,
        // and the listener attached by buildRequest is the only consumer of the result.
        RequestBuilder request = buildRequest(cfg, null, listener);
        
        // As in load(): a null request (no URL, destroyed Activity) has nothing to start.
        if (request == null)
        {
            return;
        }
        
        // The target type follows loadBitmap to match asBitmap against asDrawable or asGif in
        // buildRequest.
        if (cfg.loadBitmap())
        {
            request.into(new SimpleTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                {
                    
                }
            });
        }
        else
        {
            request.into(new SimpleTarget<Drawable>()
            {
                @Override
                public void onResourceReady(@NonNull Drawable resource,
                        @Nullable Transition<? super Drawable> transition)
                {
                    
                }
            });
        }
    }
    
    /**
     * Joins the exception and all of its causes into one message.
     */
    private static String buildFailMessage(GlideException e)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(e.toString());
        
        // A null or empty cause list leaves just e.toString(); null entries are skipped, and each
        // cause's text is appended directly with no separator.
        if (e.getCauses() != null && e.getCauses().size() > 0)
        {
            for (int index = 0; index < e.getCauses().size(); index++)
            {
                Throwable cause = e.getCauses().get(index);
                
                if (cause != null)
                {
                    builder.append(cause.toString());
                }
            }
        }
        
        return builder.toString();
    }
    
    /**
     * Glide treats a true return from onResourceReady as already handled and does not notify the
     * target, so a listener returning true stops load() from setting the ImageView or background.
     */
    private static final class BitmapRequestListener
            implements RequestListener<Bitmap>
    {
        private IImageLoaderListener listener;
        
        private WeakReference<View> viewRef;
        
        @Override
        public final boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                DataSource dataSource, boolean isFirstResource)
        {
            boolean handled = false;
            
            if (listener != null)
            {
                // The listener receives both a drawable wrapping the bitmap and the bitmap itself.
                handled = listener.onImageLoadSuccessed(new BitmapDrawable(resource), resource);
            }
            
            return handled;
        }
        
        public BitmapRequestListener(final View v, final IImageLoaderListener listener)
        {
            this.listener = listener;
            viewRef = new WeakReference<View>(v);
        }
        
        @Override
        public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                boolean isFirstResource)
        {
            if (listener != null)
            {
                // Glide may pass a null exception, in which case the listener gets the literal
                // text "null".
                String msg = e == null ? "null" : buildFailMessage(e);
                
                listener.onImageLoadFailed(msg);
            }
            
            // Returning false lets Glide go on to the target's own failure handling, which shows
            // the error drawable when one is set.
            return false;
        }
    }
    
    /**
     * Used for asDrawable and asGif requests, so the resource may be a plain BitmapDrawable, a
     * GifDrawable or another Drawable kind.
     */
    private static final class DrawableRequestListener
            implements RequestListener<Drawable>
    {
        private IImageLoaderListener listener;
        
        private WeakReference<View> viewRef;

        @Override
        public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                             DataSource dataSource, boolean isFirstResource)
        {
            Bitmap bmp = null;
            
            // A BitmapDrawable gives its bitmap, a GifDrawable gives its first frame, and any
            // other drawable leaves bmp null.
            if(resource instanceof BitmapDrawable){
                bmp = ((BitmapDrawable)resource).getBitmap();
            }else if(resource instanceof GifDrawable){
                bmp = ((GifDrawable)resource).getFirstFrame();
            }
            
            return listener != null ? listener.onImageLoadSuccessed(resource, bmp) : false;
        }

        public DrawableRequestListener(final View v, final IImageLoaderListener listener)
        {
            this.listener = listener;
            viewRef = new WeakReference<View>(v);
        }

        @Override
        public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                          boolean isFirstResource)
        {
            if (listener != null)
            {
                String msg = e == null ? "null" : buildFailMessage(e);

                listener.onImageLoadFailed(msg);
            }

            return false;
        }
    }
    
    /**
     * Steps run in order: resolve the URL, build RequestOptions, create the type-specific builder,
     * add thumbnails, apply the options, then attach the listener; the returned builder is not yet
     * started.
     */
    private static RequestBuilder<?> buildRequest(final IImageOption cfg, final View v, final IImageLoaderListener listener)
    {
        // 构建 request
        RequestBuilder request = null;
        
        // The model is whatever processUrl returns, passed as-is to Glide's load(Object), so any
        // type Glide has a loader for may be used.
        final Object url = cfg.getUrlProcessor().processUrl(cfg);
        
        // Only a null result is rejected here.
        if (url == null)
        {
            if (listener != null)
            {
                listener.onImageLoadFailed("url is empty");
            }
        }
        else
        {
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
            
            // Because a later transform() call replaces earlier bitmap transforms, shape keeps the
            // chosen one so it can be combined with the config copy in a MultiTransformation.
            com.bumptech.glide.load.Transformation<Bitmap> shape = null;
            
            // 构建各种变换
            if (cfg.isFitCenter())
            {
                options.fitCenter();
                shape = new com.bumptech.glide.load.resource.bitmap.FitCenter();
            }
            else if (cfg.isCenterCrop())
            {
                options.centerCrop();
                shape = new com.bumptech.glide.load.resource.bitmap.CenterCrop();
            }
            else if (cfg.getRadius() != 0.0f)
            {
                // The radius is taken in dp; RoundedCornerTransform converts it to pixels.
                options = options.transform(shape = new RoundedCornerTransform(cfg.getRadius()));
            }
            else if (cfg.isCircle())
            {
                options = options.transform(shape = new CircleCrop());
            }
            else if (cfg.isBlur())
            {
                IImageOption.BlurConfig blurConfig = cfg.getBlurCfg();
                // When isBlur is set, getBlurCfg must return a non-null config.
                options.transform((shape = new BlurTransformation(blurConfig.radius, blurConfig.sampling)));
            }
            
            // 内存缓存支持
            options.skipMemoryCache(!cfg.enableMemCache() || cfg.loadGif());
            
            // 磁盘缓存支持
            if (!cfg.enableDiskCache() && !cfg.loadGif())
            {
                options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            }
            else
            {
                if (cfg.loadGif())
                {
                    options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
                }
                else
                {
                    options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                }
            }
            
            // 宽高设置
            if (cfg.getWidth() != 0 && cfg.getHeight() != 0)
            {
                options.override(cfg.getWidth(), cfg.getHeight());
            }
            
            // 优先级设置
            IImageOption.Priority priority = cfg.getPriority();
            
            // Any other priority value, including null, falls through to NORMAL.
            if (IImageOption.Priority.HIGH == priority)
            {
                options.priority(Priority.HIGH);
            }
            else if (IImageOption.Priority.LOW == priority)
            {
                options.priority(Priority.LOW);
            }
            else
            {
                options.priority(Priority.NORMAL);
            }
            
            // copy the bitmap into the configured Bitmap.Config unless it is RGB_565
            final Bitmap.Config config = cfg.getConfig();
            boolean isGif = cfg.loadGif();
            
            // For example, with ARGB_8888 and centerCrop the chain runs CenterCrop and then the
            // copy; with a null config the copy step returns the input unchanged.
            if (!isGif && Bitmap.Config.RGB_565 != config)
            {
                com.bumptech.glide.load.Transformation<Bitmap> copy = new com.bumptech.glide.load.resource.bitmap.BitmapTransformation()
                {
                    @Override
                    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
                    {
                        return config != null ? toTransform.copy(config, true) : toTransform;
                    }
                    
                    @Override
                    public void updateDiskCacheKey(MessageDigest messageDigest)
                    {
                        // nothing is added to the cache key
                    }
                };
                options = options.transform(shape == null ? copy
                        : new com.bumptech.glide.load.MultiTransformation<Bitmap>(shape, copy));
            }
            
            // place holder
            if (cfg.getPlaceHolderDrawable() != null)
            {
                options = options.placeholder(cfg.getPlaceHolderDrawable());
            }
            
            // error
            if (cfg.getErrorDrawable() != null)
            {
                options = options.error(cfg.getErrorDrawable());
            }
            
            // context
            Context context = cfg.getContext();
            
            // Glide.with throws for a destroyed Activity, so the build stops here; unlike the null
            // URL case, the listener is not called.
            if (context instanceof Activity && ((Activity)context).isDestroyed())
            {
                return null;
            }
            
            // When the context is an Activity, Glide ties the request to its lifecycle.
            RequestManager requestManager = Glide.with(context);
            
            // loadBitmap takes precedence over loadGif for the resource type, though loadGif still
            // changed caching and skipped the copy step above.
            if (cfg.loadBitmap())
            {
                request = requestManager.asBitmap().load(url);
            }
            else
            {
                if (cfg.loadGif())
                {
                    request = requestManager.asGif().load(url);
                }
                else
                {
                    request = requestManager.asDrawable().load(url);
                }
            }
            
            // A multiplier such as 0.25 first loads the same model at a quarter of the target
            // size.
            if (cfg.getThumbnail() > 0.0f)
            {
                request = request.thumbnail(cfg.getThumbnail());
            }
            
            // 先加载缩略图。如果带thumb则先加载thumb。然后加载原始图
            if (cfg.getThumbnailImgUrl() != null && !cfg.getThumbnailImgUrl().equals(""))
            {
                // The thumbnail request has the main request's resource type and none of the
                // options built above.
                RequestBuilder<?> thumbNailRBuilder = cfg.loadBitmap()
                        ? Glide.with(cfg.getContext()).asBitmap().load(cfg.getThumbnailImgUrl())
                        : Glide.with(cfg.getContext()).load(cfg.getThumbnailImgUrl());

                request = request.thumbnail(thumbNailRBuilder);
            }
    
            // The frame time is in microseconds and only matters when the model is a video, from
            // which the frame at 1 µs is decoded.
            options.frame(1l);
            
            // Applied after the thumbnail builders are created, so these options reach only the
            // main request.
            request.apply(options);
            
            // 设置监听器回调
            if (listener != null)
            {
                // The listener type follows loadBitmap to match the builder's resource type; v is
                // null when called from download or get.
                if (cfg.loadBitmap())
                {
                    request.listener(new BitmapRequestListener(v, listener));
                }
                else
                {
                    request.listener(new DrawableRequestListener(v, listener));
                }
            }
        }
        
        return request;
    }
    
}
