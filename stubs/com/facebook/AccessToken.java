/*
 * Stand-in for the Facebook Android SDK 4.38 (facebook-core): an access token and the current one
 * of the process. Setting the current token tells every started AccessTokenTracker.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final Date expires;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final String token;
    private final AccessTokenSource source;
    private final Date lastRefresh;
    private final String applicationId;
    private final String userId;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
            Collection<String> declinedPermissions, AccessTokenSource accessTokenSource, Date expirationTime,
            Date lastRefreshTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(
                permissions != null ? new HashSet<String>(permissions) : new HashSet<String>());
        this.declinedPermissions = Collections.unmodifiableSet(
                declinedPermissions != null ? new HashSet<String>(declinedPermissions) : new HashSet<String>());
        this.source = accessTokenSource != null ? accessTokenSource : AccessTokenSource.FACEBOOK_APPLICATION_WEB;
        this.expires = expirationTime != null ? expirationTime : new Date(Long.MAX_VALUE);
        this.lastRefresh = lastRefreshTime != null ? lastRefreshTime : new Date();
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Trackers are told on the main thread, as the SDK does.
     */
    public static void setCurrentAccessToken(final AccessToken accessToken) {
        final AccessToken oldToken;
        synchronized (AccessToken.class) {
            oldToken = currentAccessToken;
            currentAccessToken = accessToken;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessTokenTracker.notifyChanged(oldToken, accessToken);
            }
        });
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getToken() {
        return token;
    }

    public AccessTokenSource getSource() {
        return source;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
