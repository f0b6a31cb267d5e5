/*
 * Reports whether the device has a connected active network of Wi-Fi or mobile type, using the
 * ConnectivityManager system service. A null context is logged and reported as unavailable. A
 * missing service, no active network, a disconnected network or any exception while querying also
 * gives false.
 */
package com.alvoro.attr.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvoro.attr.sdk.log.AttrLog;

public final class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetAvaible = false;
        if (context == null) {
            String logTag = "AttrTracker-1.1.2.8";
            String logStr = "Please init first...";
            AttrLog.logErrorMessage(logTag, logStr);
            return isNetAvaible;
        } else {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    if (networkInfo == null) {
                        return false;
                    }

                    if (!networkInfo.isConnected()) {
                        return false;
                    }

                    // Only Wi-Fi (1) and mobile (0) connections count as available
                    isNetAvaible = networkInfo.getType() == 1L;
                    if (isNetAvaible) {
                        return true;
                    }
                    // Reached only when the type is not Wi-Fi, so any other connection type, such
                    // as Bluetooth or Ethernet, leaves the result false.
                    isNetAvaible = networkInfo.getType() == 0L;
                }
            } catch (Exception ex) {
                String warnLogTag = "AttrTracker-1.1.2.8";
                String warnLogStr = "";
                AttrLog.logWarning(warnLogTag, warnLogStr, ex);
            }
            return isNetAvaible;
        }
    }
}
