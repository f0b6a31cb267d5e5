package com.elrinix.common.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.elrinix.common.util.os.AppContext;

/**
 * 网络状态工具
 * <p>
 * The current network comes from com.uc.common.util.net.NetworkUtil: the active network when it is
 * connected, else the first connected one, else null.
 */
public final class NetworkUtil {

    private static final String TYPE_NONE = "no_network";
    private static final String TYPE_WIFI = "wifi";
    private static final String TYPE_2G = "2g";
    private static final String TYPE_3G = "3g";
    private static final String TYPE_4G = "4g";
    private static final String TYPE_UNKNOWN = "unknown";

    /**
     * Levels returned by getNetworkLevel; a higher level is a faster network.
     */
    private static final int LEVEL_NONE = 0;
    private static final int LEVEL_UNKNOWN = 1;
    private static final int LEVEL_2G = 2;
    private static final int LEVEL_3G = 3;
    private static final int LEVEL_4G = 4;
    private static final int LEVEL_WIFI = 5;

    private static NetworkInfo getNetworkInfo() {
        return com.uc.common.util.net.NetworkUtil.getCurrentNetworkInfo();
    }

    public static boolean isConnected() {
        return getNetworkInfo() != null;
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isNetworkConnected() {
        return isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 0 none, 1 unknown, 2 2G, 3 3G, 4 4G, 5 wifi
     */
    public static int getNetworkLevel() {
        NetworkInfo info = getNetworkInfo();
        if (info == null) {
            return LEVEL_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return LEVEL_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return LEVEL_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return LEVEL_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return LEVEL_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return LEVEL_4G;
            default:
                return LEVEL_UNKNOWN;
        }
    }

    /**
     * "wifi", "2g", "3g", "4g", "unknown", or "no_network" when not connected
     */
    public static String getNetworkType() {
        switch (getNetworkLevel()) {
            case LEVEL_NONE:
                return TYPE_NONE;
            case LEVEL_2G:
                return TYPE_2G;
            case LEVEL_3G:
                return TYPE_3G;
            case LEVEL_4G:
                return TYPE_4G;
            case LEVEL_WIFI:
                return TYPE_WIFI;
            default:
                return TYPE_UNKNOWN;
        }
    }

    public static String getNetType() {
        return getNetworkType();
    }

    /**
     * The system's name for the network: "WIFI", or the mobile subtype such as "LTE" or "HSPA";
     * "no_network" when not connected.
     */
    public static String getNetworkTypeName() {
        NetworkInfo info = getNetworkInfo();
        if (info == null) {
            return TYPE_NONE;
        }
        String name = info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
        return name == null || name.length() == 0 ? TYPE_UNKNOWN : name;
    }

    /**
     * "wifi" on wifi, the lower-cased APN (e.g. "cmnet") on mobile, "no_network" when not
     * connected.
     */
    public static String getAccessPoint() {
        NetworkInfo info = getNetworkInfo();
        if (info == null) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        String apn = info.getExtraInfo();
        return apn == null || apn.length() == 0 ? TYPE_UNKNOWN : apn.toLowerCase();
    }

    /**
     * MCC+MNC of the registered operator, e.g. "46000"; "" when unknown.
     */
    public static String getIsp() {
        TelephonyManager tm = getTelephonyManager();
        String isp = null;
        try {
            isp = tm != null ? tm.getNetworkOperator() : null;
        } catch (Exception ignored) {
        }
        return isp == null ? "" : isp;
    }

    /**
     * Name of the registered operator; "" when unknown.
     */
    public static String getIspName() {
        TelephonyManager tm = getTelephonyManager();
        String name = null;
        try {
            name = tm != null ? tm.getNetworkOperatorName() : null;
        } catch (Exception ignored) {
        }
        return name == null ? "" : name;
    }

    private static TelephonyManager getTelephonyManager() {
        Context context = AppContext.appContext;
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
