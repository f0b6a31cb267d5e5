/*
 * Subclasses Glide's RequestOptions so that copies and merges keep the subclass type, which
 * AppRequestManager.setRequestOptions relies on when it wraps plain options.
 */
package com.elrinix.xlib.image.loader.glide.api;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @Override
    @SuppressWarnings({"CloneDoesntCallSuperClone", "MethodDoesntCallSuperMethod"})
    @CheckResult
    public final AppRequestOptions clone() {
        // Cloning preserves the runtime class, so the copy from super.clone() is an
        // AppRequestOptions.
        return (AppRequestOptions) super.clone();
    }

    @NonNull
    @CheckResult
    public final AppRequestOptions applyRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions other) {
        // The cast holds only while super.apply returns an AppRequestOptions. Any other result throws
        // ClassCastException.
        return (AppRequestOptions) super.apply(other);
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings({"RedundantOverride", "CheckResult"})
    public final com.bumptech.glide.request.RequestOptions apply(@NonNull com.bumptech.glide.request.RequestOptions other) {
        // applyRequestOptions calls super.apply, not this override, so the two methods do not call
        // each other in a loop.
        return applyRequestOptions(other);
    }

}
