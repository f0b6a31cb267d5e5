package com.uc.woodpecker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型
 */
public final class NetworkUtils {

    /**
     * @return "WIFI"，移动网络时为其子类型名（如 "LTE"），无网络或无 context 时为 "NONE"
     */
    public static String getNetworkType() {
        Context context = ContextManager.context;
        if (context == null) {
            return "NONE";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            String name = info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
            return name == null || name.length() == 0 ? "UNKNOWN" : name.toUpperCase();
        } catch (Exception e) {
            ErrorReporter.reportThrowable(e);
            return "NONE";
        }
    }
}
