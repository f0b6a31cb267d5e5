package com.uc.webview.export;

import android.webkit.ValueCallback;

import com.uc.webview.export.annotations.Api;
import com.uc.webview.export.internal.interfaces.IGeolocationPermissions;

import java.util.Set;

/**
 * Each operation forwards unchanged to delegate. Results come back only through the callbacks
 * passed in, never as return values.
 */
@Api
public final class GeolocationPermissions implements IGeolocationPermissions {
    private IGeolocationPermissions delegate;

    public GeolocationPermissions(IGeolocationPermissions delegate) {
        this.delegate = delegate;
    }

    /**
     * Gets the set of origins for which Geolocation permissions are stored.
     */
    @Override
    public final void getOrigins(ValueCallback<Set<String>> callback) {
        delegate.getOrigins(callback);
    }

    /**
     * Gets the permission state for the specified origin.
     */
    @Override
    public final void getAllowed(String origin, ValueCallback<Boolean> callback) {
        delegate.getAllowed(origin, callback);
    }

    /**
     * Clears the permission state for the specified origin.
     */
    @Override
    public final void clear(String origin) {
        delegate.clear(origin);
    }

    /**
     * Allows the specified origin to use the Geolocation APIs without prompting for permission.
     */
    @Override
    public final void allow(String origin) {
        delegate.allow(origin);
    }

    /**
     * Clears the permission state for all origins.
     */
    @Override
    public final void clearAll() {
        delegate.clearAll();
    }

    @Override
    public final String toString() {
        // Includes the delegate's own toString, so a log line shows which implementation is
        // wrapped.
        return "GeolocationPermissions@" + hashCode() + "[" + this.delegate + "]";
    }

    /**
     * Callback interface.
     */
    @Api
    public interface Callback {
        /**
         * Callback method to be invoked when the permission state is known.
         * @param origin The origin for which geolocation permission is
         *        requested.
         * @param allow Whether or not to allow the origin to use the Geolocation
         *        API.
         * @param retain Whether or not the allow should be persisted.
         */
        void invoke(String origin, boolean allow, boolean retain);
    }
}
