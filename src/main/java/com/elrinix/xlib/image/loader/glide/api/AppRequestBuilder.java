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
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * Each public overload forwards to a private helper that casts the superclass result back to
 * AppRequestBuilder, so chained calls keep this type. The casts hold only while the superclass
 * returns instances of this class; otherwise they throw ClassCastException.
 */
public final class AppRequestBuilder<TranscodeType> extends h implements Cloneable {

    /**
     * Copying goes through super.a() rather than Object.clone, which is why clone() below
     * suppresses the clone inspections.
     */
    @Override
    @CheckResult
    public final h a() {
        return (AppRequestBuilder<TranscodeType>) super.a();
    }

    @Override
    @NonNull
    @CheckResult
    public final h a(float multiplier) {
        return (AppRequestBuilder<TranscodeType>) super.a(multiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public final h a(@Nullable h other) {
        return (AppRequestBuilder<TranscodeType>) super.a(other);
    }

    @Override
    @NonNull
    @CheckResult
    public final h a(@Nullable RequestListener listener) {
        return (AppRequestBuilder<TranscodeType>) super.a(listener);
    }

    /**
     * This routes to applyOptions so options passed through the base signature still return this
     * builder type.
     */
    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    @CheckResult
    public final h a(@NonNull com.bumptech.glide.request.c requestOptions) {
        return applyOptions(requestOptions);
    }

    /**
     * @param imagePath image path or url
     */
    @Override
    @NonNull
    @CheckResult
    public final h a(@Nullable String imagePath) {
        // The a(...) and load(...) overloads for the same argument type share one helper, so both
        // entry points behave identically, including for null models.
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
     * @param model load model
     */
    @Override
    @NonNull
    @CheckResult
    public final h a(@Nullable Object model) {
        return fromObject(model);
    }

    /**
     * @param imageUrl network image url
     */
    @Override
    @Deprecated
    @CheckResult
    public final h a(@Nullable URL imageUrl) {
        // URL input is deprecated on both the a and load paths. fromUrl carries the same mark.
        return fromUrl(imageUrl);
    }


    /**
     * The load overloads mirror the a overloads one for one. A new model type needs both an a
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

    /**
     * This constructor is used only by c(), which derives a File-typed builder from an existing
     * one.
     */
    private AppRequestBuilder(@NonNull Class<TranscodeType> clazz, @NonNull h<?> other) {
        super(clazz, other);
    }

    /**
     * This is package-private because AppRequestManager.a(Class) is the place that creates these
     * builders.
     */
    AppRequestBuilder(@NonNull com.bumptech.glide.e glide,
                          @NonNull i requestManager,
                          @NonNull Class clazz,
                          @NonNull Context context) {
        super(glide, requestManager, clazz, context);
    }

    /**
     * The builder passed in is this one, and a_4 is re-applied afterwards, so the File-typed
     * builder carries this builder's options.
     */
    @Override
    @NonNull
    @CheckResult
    protected final h c() {
        return new AppRequestBuilder<>(
                File.class,
                this).applyOptions(a_4);
    }

    /**
     * This shares super.a() with a(), so clone() and a() return equivalent copies.
     */
    @Override
    @SuppressWarnings({"CloneDoesntCallSuperClone", "MethodDoesntCallSuperMethod"})
    @CheckResult
    public final Object clone() {
        return (AppRequestBuilder<TranscodeType>) super.a();
    }

    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> applyOptions(@NonNull com.bumptech.glide.request.c options) {
        return (AppRequestBuilder<TranscodeType>) super.a(options);
    }


    /**
     * Each helper only narrows the return type. Null handling is left entirely to the superclass
     * method.
     */
    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromObject(@Nullable Object model) {
        return (AppRequestBuilder<TranscodeType>) super.a(model);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromUri(@Nullable Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.a(uri);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromFile(@Nullable File file) {
        return (AppRequestBuilder<TranscodeType>) super.a(file);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromResource(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.a(resourceId);
    }


    @Deprecated
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromUrl(@Nullable URL url) {
        return (AppRequestBuilder<TranscodeType>) super.a(url);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromBytes(@Nullable byte[] bytesData) {
        return (AppRequestBuilder<TranscodeType>) super.a(bytesData);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromBitmap(@Nullable Bitmap bitmap) {
        return (AppRequestBuilder<TranscodeType>) super.a(bitmap);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromDrawable(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.a(drawable);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromString(@Nullable String str) {
        return (AppRequestBuilder<TranscodeType>) super.a(str);
    }


}
