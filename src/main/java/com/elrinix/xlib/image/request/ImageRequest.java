/*
 * Holds every option for one image load: the source object, placeholder and error drawables,
 * target size, scale mode, corner radius, cache switches, circle and blur transforms, bitmap
 * config, priority, URL processor, extra stat fields and a stat listener. ImageRequestBuilder, in
 * the same package, writes the package-private and public fields directly, and the loader reads
 * them back through the IImageOption getters. applyDefaults fills the URL processor, bitmap config
 * and priority only while they are null; the builder calls it just before handing the request to
 * the loader, so those three getters can return null before then. The private thumbnail, thumbnail
 * URL, disk-cache, GIF and bitmap fields are only written at their declarations, so their getters
 * return those initial values.
 */
package com.elrinix.xlib.image.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.elrinix.xlib.image.IImageOption;
import com.elrinix.xlib.image.interfaces.IUrlProcessor;
import com.elrinix.xlib.image.stat.IStatListener;

import java.util.HashMap;

public final class ImageRequest implements IImageOption {
    /**
     * Starts as the constructor's context; ImageRequestBuilder.into replaces it with the target
     * view's context.
     */
    Context mContext;
    /**
     * Any object the loader accepts, kept as given; getUrl returns it and the default URL
     * processor passes it through unchanged.
     */
    private Object      mOriginUrl;
    Drawable mPlaceholderDrawable;
    Drawable mErrorDrawable;
    public  int  mWidth    = 0;
    public  int  mHeight   = 0;
    public  boolean mCenterCrop = false;
    public  boolean mFitCenter  = false;
    public  float   mRadius     = 0.0f;
    private float   mThumbnail  = 0.0f;
    private String  mThumbnailImgUrl;
    /**
     * Only ImageRequestBuilder.disableMemCache clears this flag.
     */
    boolean  mEnableMemCache  = true;
    private boolean  mEnableDiskCache = true;
    private boolean  mLoadGif         = false;
    private boolean  mLoadBitmap      = false;
    
    boolean   mCircle = false;
    boolean   mBlur   = false;
    /**
     * Set together with mBlur by ImageRequestBuilder.blur, so it is null whenever mBlur is false.
     */
    IImageOption.BlurConfig mBlurConfig;
    public  Bitmap.Config         mConfig;
    private IImageOption.Priority        mPriority;
    public  IUrlProcessor    mUrlProcessor;
    /**
     * Created on first ImageRequestBuilder.module call and null until then; its entries are merged
     * into the stat maps sent for slow loads.
     */
    HashMap<String, String> extras;
    /**
     * When non-null, the builder reports only loads that take longer than 200 ms to reach a
     * callback.
     */
    public IStatListener mStatListener;
    
    public ImageRequest(Context context, Object originUrl) {
        mContext = context;
        mOriginUrl = originUrl;
    }

    @Override
    public final String getThumbnailImgUrl() {
        return this.mThumbnailImgUrl;
    }

    /**
     * Fills only the fields that are still null, so a second call changes nothing, and returns
     * this so the call can sit inline in the loader call.
     */
    public final ImageRequest applyDefaults() {
        if (mUrlProcessor == null) {
            mUrlProcessor = new IUrlProcessor() {
                @Override
                public final Object processUrl(IImageOption option) {
                    // Without a custom processor the loader gets the origin object exactly as
                    // passed to the constructor.
                    return option.getUrl();
                }
            };
        }

        //默认采用RGB565的色彩模式 节省内存
        if (mConfig == null) {
            // RGB_565 stores no alpha channel, so transparent images lose their transparency
            // unless a caller sets mConfig first.
            mConfig = Bitmap.Config.RGB_565;
        }

        //默认优先级
        if (mPriority == null) {
            mPriority = Priority.NORMAL;
        }
        return this;
    }

    @Override
    public String toString() {
        // Covers only part of the state: radius, circle, blur, priority, URL processor and extras
        // are not included.
        return "ImageRequest{mContext=" + mContext + ", mOriginUrl='" + mOriginUrl + '\'' + ", mPlaceholderDrawable=" + mPlaceholderDrawable + ", mErrorDrawable=" + mErrorDrawable + ", mWidth=" + mWidth + ", mHeight=" + mHeight + ", mCenterCrop=" + mCenterCrop + ", mFitCenter=" + mFitCenter + ", mEnableMemCache=" + mEnableMemCache + ", mEnableDiskCache=" + mEnableDiskCache + ", mLoadGif=" + mLoadGif + ", mLoadBitmap=" + mLoadBitmap + ", mConfig=" + mConfig + ", mStatListener=" + mStatListener + '}';
    }

    @Override
    public final Context getContext() {
        return mContext;
    }

    @Override
    public final boolean enableMemCache() {
        return mEnableMemCache;
    }

    @Override
    public final boolean enableDiskCache() {
        return mEnableDiskCache;
    }

    @Override
    public final int getWidth() {
        return mWidth;
    }

    @Override
    public final int getHeight() {
        return mHeight;
    }

    @Override
    public final Drawable getPlaceHolderDrawable() {
        return mPlaceholderDrawable;
    }

    @Override
    public final Drawable getErrorDrawable() {
        return mErrorDrawable;
    }

    @Override
    public final Object getUrl() {
        return mOriginUrl;
    }

    @Override
    public final boolean isCenterCrop() {
        return mCenterCrop;
    }

    @Override
    public final boolean isFitCenter() {
        return mFitCenter;
    }

    @Override
    public final boolean loadGif() {
        return mLoadGif;
    }

    @Override
    public final boolean loadBitmap() {
        return mLoadBitmap;
    }

    @Override
    public final Bitmap.Config getConfig() {
        return mConfig;
    }

    @Override
    public final Priority getPriority() {
        return mPriority;
    }

    @Override
    public final IUrlProcessor getUrlProcessor() {
        return mUrlProcessor;
    }

    @Override
    public final IStatListener getStatListener() {
        return mStatListener;
    }

    @Override
    public float getRadius() {
        return mRadius;
    }

    @Override
    public float getThumbnail() {
        return mThumbnail;
    }

    @Override
    public boolean isCircle() {
        return mCircle;
    }

    @Override
    public boolean isBlur() {
        return mBlur;
    }

    @Override
    public IImageOption.BlurConfig getBlurCfg() {
        return mBlurConfig;
    }
}
