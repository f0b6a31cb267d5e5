package com.elrinix.xlib.network.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Current connection type and name, as reported with network metrics.
 */
public final class NetworkUtil {

    public static final int TYPE_NONE = -1;

    /**
     * {@link ConnectivityManager} type of the active connection (TYPE_WIFI, TYPE_MOBILE, ...), or
     * {@link #TYPE_NONE} when not connected.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
    }

    /**
     * "wifi", "2g", "3g", "4g", "unknown", or "no_network", as the common network helper names it.
     */
    public static String getNetworkName(Context context) {
        return com.elrinix.common.util.net.NetworkUtil.getNetworkType();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager != null ? manager.getActiveNetworkInfo() : null;
        } catch (SecurityException e) {
            // without ACCESS_NETWORK_STATE
            return null;
        }
    }
}
