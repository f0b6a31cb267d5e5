package com.elrinix.xlib.network.http;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Network facts attached to network metrics; reads the state kept by {@link NetworkStateManager}.
 */
public final class NetworkInfo2 {

    private static final NetworkInfo2 INSTANCE = new NetworkInfo2();

    private NetworkInfo2() {
    }

    public static NetworkInfo2 getInstance() {
        return INSTANCE;
    }

    public String getNetType() {
        NetworkStateManager manager = NetworkStateManager.getInstance();
        if (manager.networkName != null) {
            return manager.networkName;
        }
        return manager.appContext != null ? NetworkUtil.getNetworkName(manager.appContext) : "unknown";
    }

    public String getSimOperationName() {
        Context context = NetworkStateManager.getInstance().appContext;
        if (context == null) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephonyManager != null ? telephonyManager.getSimOperatorName() : null;
        return name != null ? name : "";
    }
}
