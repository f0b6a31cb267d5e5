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

import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;
import java.net.URL;

/**
 * The from helpers type every result as AppRequestBuilder<Drawable>. Those casts hold only if
 * super.a(...) produces builders through a(Class) below.
 */
public final class AppRequestManager extends i {

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final h a(@NonNull Class resourceClass) {
        // This is the single place where this manager creates builders, and each one receives this
        // manager.
        return new AppRequestBuilder<>(a, this, resourceClass, b);
    }


    /**
     * @param model load model
     */
    @Override
    @NonNull
    @CheckResult
    public final h a(@Nullable Object model) {
        // The a(...) and load(...) overloads for one argument type share a helper, so both entry
        // points yield the same builder.
        return fromObject(model);
    }
    /**
     * @param imagePath image path or url
     */
    @Override
    @NonNull
    @CheckResult
    public final h a(@Nullable String imagePath) {
        return fromString(imagePath);
    }
    /**
     * @param imageUri image uri
     */
    @Override
    @NonNull
    @CheckResult
    public final h a(@Nullable Uri imageUri) {
        return fromUri(imageUri);
    }
    /**
     * @param imageFile image file
     */
    @Override
    @NonNull
    @CheckResult
    public final h a(@Nullable File imageFile) {
        return fromFile(imageFile);
    }
    /**
     * @param resourceId drawable or raw resource id
     */
    @Override
    @NonNull
    @CheckResult
    public final h a(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return fromResource(resourceId);
    }
    /**
     * @param imageUrl network image url
     */
    @Override
    @Deprecated
    @CheckResult
    public final h a(@Nullable URL imageUrl) {
        // URL input is deprecated on both entry paths and in fromUrl.
        return fromUrl(imageUrl);
    }
    /**
     * @param imageBytes image bytes
     */
    @Override
    @NonNull
    @CheckResult
    public final h a(@Nullable byte[] imageBytes) {
        return fromBytes(imageBytes);
    }
    /**
     * @param imageBitmap image bitmap
     */
    @Override
    @NonNull
    @CheckResult
    public final h a(@Nullable Bitmap imageBitmap) {
        return fromBitmap(imageBitmap);
    }
    /**
     * @param imageDrawable image drawable
     */
    @Override
    @NonNull
    @CheckResult
    public final h a(@Nullable Drawable imageDrawable) {
        return fromDrawable(imageDrawable);
    }


    /**
     * The load overloads mirror the a overloads one for one. Adding a model type means adding an a
     * overload, a load overload and a from helper.
     */
    @NonNull
    @CheckResult
    @Override
    public final Object load(@Nullable String string) {
        return fromString(string);
    }


    @NonNull
    @CheckResult
    @Override
    public final Object load(@Nullable Uri uri) {
        return fromUri(uri);
    }


    @NonNull
    @CheckResult
    @Override
    public final Object load(@Nullable File file) {
        return fromFile(file);
    }


    @NonNull
    @CheckResult
    @Override
    public final Object load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return fromResource(resourceId);
    }


    @Deprecated
    @CheckResult
    @Override
    public final Object load(@Nullable URL imageurl) {
        return fromUrl(imageurl);
    }


    @NonNull
    @CheckResult
    @Override
    public final Object load(@Nullable byte[] imageBytes) {
        return fromBytes(imageBytes);
    }


    @NonNull
    @CheckResult
    @Override
    public final Object load(@Nullable Bitmap imageBitmap) {
        return fromBitmap(imageBitmap);
    }


    @NonNull
    @CheckResult
    @Override
    public final Object load(@Nullable Drawable imageDrawable) {
        return fromDrawable(imageDrawable);
    }


    @NonNull
    @CheckResult
    @Override
    public final Object load(@Nullable Object model) {
        return fromObject(model);
    }

    public AppRequestManager(@NonNull com.bumptech.glide.e glide,
                                 @NonNull Lifecycle lifecycle,
                                 @NonNull RequestManagerTreeNode treeNode,
                                 @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }
    /**
     * Options reaching the superclass through this method are always AppRequestOptions.
     */
    @SuppressWarnings({"UncheckedMethodOverride", "unchecked"})
    @Override
    protected final void a(@NonNull com.bumptech.glide.request.c requestOptions) {
        // An instance that is already the right type is passed through as is, without copying.
        if (requestOptions instanceof AppRequestOptions) {
            super.a(requestOptions);
        } else {
            // Any other options type is copied into a fresh AppRequestOptions, so the caller's
            // object is not the one handed to the superclass.
            super.a(
                    new AppRequestOptions()
                            .applyRequestOptions(requestOptions));
        }
    }
    /**
     * These helpers add no behaviour. Null models go straight to the superclass unchanged.
     */
    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromObject(@Nullable Object model) {
        return (AppRequestBuilder<Drawable>) super.a(model);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromUri(@Nullable Uri uri) {
        return (AppRequestBuilder<Drawable>) super.a(uri);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromFile(@Nullable File file) {
        return (AppRequestBuilder<Drawable>) super.a(file);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromResource(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.a(resourceId);
    }


    @Deprecated
    @CheckResult
    private AppRequestBuilder<Drawable> fromUrl(@Nullable URL url) {
        return (AppRequestBuilder<Drawable>) super.a(url);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromBytes(@Nullable byte[] bytesData) {
        return (AppRequestBuilder<Drawable>) super.a(bytesData);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromBitmap(@Nullable Bitmap bitmap) {
        return (AppRequestBuilder<Drawable>) super.a(bitmap);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromDrawable(@Nullable Drawable drawable) {
        return (AppRequestBuilder<Drawable>) super.a(drawable);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<Drawable> fromString(@Nullable String str) {
        return (AppRequestBuilder<Drawable>) super.a(str);
    }


}
