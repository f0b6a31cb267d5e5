package com.elrinix.xlib.image.loader.glide.api;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

/**
 * AppRequestManager converts any other options type into this one, so its stored options are
 * always this type.
 */
public final class AppRequestOptions extends com.bumptech.glide.request.c implements Cloneable {

    @Override
    @SuppressWarnings({"CloneDoesntCallSuperClone", "MethodDoesntCallSuperMethod"})
    @CheckResult
    public final Object clone() {
        return (AppRequestOptions) super.a();
    }

    @NonNull
    @CheckResult
    public final AppRequestOptions applyRequestOptions(@NonNull com.bumptech.glide.request.c other) {
        // The cast holds only while super.a returns an AppRequestOptions. Any other result throws
        // ClassCastException.
        return (AppRequestOptions) super.a(other);
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings({"RedundantOverride", "CheckResult"})
    public final com.bumptech.glide.request.c a(@NonNull com.bumptech.glide.request.c other) {
        return applyRequestOptions(other);
    }

}
