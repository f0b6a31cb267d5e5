/*
 * Subclasses Glide's RequestManager so the requests it starts come back as AppRequestBuilder and
 * its default options are stored as AppRequestOptions. as(Class) builds an AppRequestBuilder for
 * the requested resource type. Each load overload forwards to a private helper that calls the
 * superclass load and casts the result to AppRequestBuilder<Drawable>. setRequestOptions converts
 * a plain RequestOptions into an AppRequestOptions before passing it to the superclass.
 */
package com.elrinix.xlib.image.loader.glide.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;
import java.net.URL;

/**
 * The from helpers type every result as AppRequestBuilder<Drawable>. Those casts hold only if
 * super.load(...) produces builders through as(Class) below.
 */
public final class AppRequestManager extends RequestManager {

    /**
     * The unchecked suppression covers handing the generic resourceClass to a constructor that
     * takes a raw Class; resourceClass becomes the new builder's transcode type.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final <ResourceType> AppRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Trace for load(String): super.load goes to asDrawable(), which calls this method with
        // Drawable.class, creates an AppRequestBuilder<Drawable>, and then receives load(str) on
        // that builder.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }


    /**
     * @param model load model
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<Drawable> load(@Nullable Object model) {
        // Each load overload goes through one from helper.
        return fromObject(model);
    }
    /**
     * @param imagePath image path or url
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<Drawable> load(@Nullable String imagePath) {
        return fromString(imagePath);
    }
    /**
     * @param imageUri image uri
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<Drawable> load(@Nullable Uri imageUri) {
        return fromUri(imageUri);
    }
    /**
     * @param imageFile image file
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<Drawable> load(@Nullable File imageFile) {
        return fromFile(imageFile);
    }
    /**
     * @param resourceId drawable or raw resource id
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<Drawable> load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        // The boxed Integer may name a drawable or a raw resource, and a null is forwarded like
        // the other null models.
        return fromResource(resourceId);
    }
    /**
     * @param imageUrl network image url
     */
    @Override
    @Deprecated
    @CheckResult
    public final AppRequestBuilder<Drawable> load(@Nullable URL imageUrl) {
        // URL input is deprecated here and in fromUrl.
        return fromUrl(imageUrl);
    }
    /**
     * @param imageBytes image bytes
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<Drawable> load(@Nullable byte[] imageBytes) {
        return fromBytes(imageBytes);
    }
    /**
     * @param imageBitmap image bitmap
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<Drawable> load(@Nullable Bitmap imageBitmap) {
        return fromBitmap(imageBitmap);
    }
    /**
     * @param imageDrawable image drawable
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<Drawable> load(@Nullable Drawable imageDrawable) {
        return fromDrawable(imageDrawable);
    }


    /**
     * lifecycle ties this manager's requests to the owner's start, stop and destroy events, and
     * treeNode links child managers; RequestManager receives both unchanged.
     */
    public AppRequestManager(@NonNull Glide glide,
                                 @NonNull Lifecycle lifecycle,
                                 @NonNull RequestManagerTreeNode treeNode,
                                 @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }
    @SuppressWarnings({"UncheckedMethodOverride", "unchecked"})
    @Override
    protected final void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
        // Options that are already AppRequestOptions are stored as they are. Otherwise a new
        // AppRequestOptions copies the given options in through applyRequestOptions, so in that
        // branch the caller's object itself is not kept, and the stored options are always this
        // subclass.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(
                    new AppRequestOptions()
                            .applyRequestOptions(requestOptions));
        }
    }
    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromObject(@Nullable Object model) {
        // Used by load(Object); the model's runtime class decides which loader serves it later,
        // not this cast.
        return (AppRequestBuilder<Drawable>) super.load(model);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromUri(@Nullable Uri uri) {
        // Uri models can point at content, file or network sources, and Glide picks the loader
        // from the scheme.
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromFile(@Nullable File file) {
        return (AppRequestBuilder<Drawable>) super.load(file);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromResource(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }


    @Deprecated
    @CheckResult
    private AppRequestBuilder<Drawable> fromUrl(@Nullable URL url) {
        // Forwards the URL as a model and keeps the same deprecation mark as load(URL).
        return (AppRequestBuilder<Drawable>) super.load(url);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromBytes(@Nullable byte[] bytesData) {
        return (AppRequestBuilder<Drawable>) super.load(bytesData);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromBitmap(@Nullable Bitmap bitmap) {
        return (AppRequestBuilder<Drawable>) super.load(bitmap);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromDrawable(@Nullable Drawable drawable) {
        return (AppRequestBuilder<Drawable>) super.load(drawable);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromString(@Nullable String str) {
        // A null string is forwarded as it is, like the other null models.
        return (AppRequestBuilder<Drawable>) super.load(str);
    }


}
