/*
 * Narrows Glide's RequestBuilder so that the overridden chain calls (thumbnail, listener, apply,
 * load and clone) return AppRequestBuilder instead of the base type. Each public override either
 * casts the superclass result directly or hands off to a private helper that calls the matching
 * superclass method and casts its result back. AppRequestManager.as(Class) creates builders
 * through the package-private constructor. The private constructor serves only the download-only
 * path, which derives a File-typed builder from an existing one and then applies the download-only
 * options to it.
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * TranscodeType is the resource type a finished request delivers, such as Drawable for builders
 * from AppRequestManager's load methods or File for getDownloadOnlyRequest.
 */
public final class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<TranscodeType> thumbnail(float multiplier) {
        // Glide loads a thumbnail at this fraction of the target size, so 0.25f asks for a
        // quarter-size image shown until the full one is ready; the cast keeps the chain on this
        // subclass.
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(multiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> other) {
        // Uses another builder as the thumbnail request; null is allowed by the annotation and
        // goes straight to the superclass.
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(other);
    }

    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) {
        // The cast narrows the superclass result so calls chained after listener stay on
        // AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
        // This override and getDownloadOnlyRequest both reach super.apply through applyOptions, so
        // merging options and casting the result back happen in one place.
        return applyOptions(requestOptions);
    }

    /**
     * @param imagePath image path or url
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<TranscodeType> load(@Nullable String imagePath) {
        // Each load overload goes through one helper, which leaves null models to the superclass.
        return fromString(imagePath);
    }

    /**
     * @param imageUri image uri
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<TranscodeType> load(@Nullable Uri imageUri) {
        return fromUri(imageUri);
    }

    /**
     * @param imageFile image file
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<TranscodeType> load(@Nullable File imageFile) {
        return fromFile(imageFile);
    }

    /**
     * @param resourceId drawable or raw resource id
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<TranscodeType> load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        // The boxed Integer may name either a drawable or a raw resource, and a null reaches the
        // superclass like the other null models.
        return fromResource(resourceId);
    }

    /**
     * @param imageBytes image bytes
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<TranscodeType> load(@Nullable byte[] imageBytes) {
        return fromBytes(imageBytes);
    }

    /**
     * @param imageBitmap image bitmap
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<TranscodeType> load(@Nullable Bitmap imageBitmap) {
        return fromBitmap(imageBitmap);
    }

    /**
     * @param imageDrawable image drawable
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<TranscodeType> load(@Nullable Drawable imageDrawable) {
        return fromDrawable(imageDrawable);
    }

    /**
     * @param model load model
     */
    @Override
    @NonNull
    @CheckResult
    public final AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return fromObject(model);
    }

    /**
     * @param imageUrl network image url
     */
    @Override
    @Deprecated
    @CheckResult
    public final AppRequestBuilder<TranscodeType> load(@Nullable URL imageUrl) {
        // URL input is deprecated. fromUrl carries the same mark.
        return fromUrl(imageUrl);
    }


    /**
     * This constructor is used only by getDownloadOnlyRequest(), which derives a File-typed builder from an existing
     * one.
     */
    private AppRequestBuilder(@NonNull Class<TranscodeType> clazz, @NonNull RequestBuilder<?> other) {
        // other may have any transcode type, hence RequestBuilder<?>; clazz sets the transcode
        // type of the new builder.
        super(clazz, other);
    }

    /**
     * This is package-private because AppRequestManager.as(Class) is the place that creates these
     * builders.
     */
    AppRequestBuilder(@NonNull Glide glide,
                          @NonNull RequestManager requestManager,
                          @NonNull Class clazz,
                          @NonNull Context context) {
        // clazz is a raw Class, so TranscodeType is not checked here; AppRequestManager.as(Class)
        // passes the Class<ResourceType> that matches the builder it returns.
        super(glide, requestManager, clazz, context);
    }

    /**
     * The builder passed in is this one, and the download-only options are applied afterwards, so the
     * File-typed builder carries this builder's options together with the download-only ones.
     */
    @Override
    @NonNull
    @CheckResult
    protected final RequestBuilder<File> getDownloadOnlyRequest() {
        // DOWNLOAD_ONLY_OPTIONS comes from the superclass; because it is applied last, its
        // settings take precedence over conflicting options carried over from this builder.
        return new AppRequestBuilder<>(
                File.class,
                this).applyOptions(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Copying goes through super.clone(), which is why the clone inspections are suppressed.
     */
    @Override
    @SuppressWarnings({"CloneDoesntCallSuperClone", "MethodDoesntCallSuperMethod"})
    @CheckResult
    public final AppRequestBuilder<TranscodeType> clone() {
        // Cloning keeps the runtime class, so the copy returned by super.clone() is an
        // AppRequestBuilder and the cast holds.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> applyOptions(@NonNull com.bumptech.glide.request.RequestOptions options) {
        // RequestBuilder.apply returns the builder it was called on, so this cast narrows this
        // same object rather than converting a new one.
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromObject(@Nullable Object model) {
        // Accepts any model; which loader serves it is decided by Glide from the model's class,
        // not by this method.
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromUri(@Nullable Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromFile(@Nullable File file) {
        return (AppRequestBuilder<TranscodeType>) super.load(file);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromResource(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }


    @Deprecated
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromUrl(@Nullable URL url) {
        // Forwards the URL like the other helpers; it carries the deprecation so load(URL) and its
        // helper are marked alike.
        return (AppRequestBuilder<TranscodeType>) super.load(url);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromBytes(@Nullable byte[] bytesData) {
        return (AppRequestBuilder<TranscodeType>) super.load(bytesData);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromBitmap(@Nullable Bitmap bitmap) {
        // Bitmaps and drawables are already decoded objects, and this helper only records them as
        // the model.
        return (AppRequestBuilder<TranscodeType>) super.load(bitmap);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromDrawable(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.load(drawable);
    }


    @NonNull
    @CheckResult
    private AppRequestBuilder<TranscodeType> fromString(@Nullable String str) {
        // A string may be a file path, a uri string or an http(s) URL; Glide picks the loader from
        // its content, and http(s) strings are fetched through the OkHttp loader registered in
        // AppGlideModule.
        return (AppRequestBuilder<TranscodeType>) super.load(str);
    }


}
