package com.elrinix.common.util.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 运营商(cp)与国家/地区(na)代码, 取自SIM卡, 取不到时取自当前注册的网络
 * <p>
 * getXxxCode returns "" when unknown, for stat headers; getXxxParam returns null when unknown, so
 * that the common-parameter lookup can fall back to other sources.
 */
public final class DeviceCodes {

    /**
     * MCC+MNC of the carrier, e.g. "46000"; "" when unknown.
     */
    public static String getCpCode(Context context) {
        String code = getCpParam(context);
        return code == null ? "" : code;
    }

    public static String getCpParam(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return null;
        }
        try {
            String code = tm.getSimOperator();
            if (code == null || code.length() == 0) {
                code = tm.getNetworkOperator();
            }
            return code == null || code.length() == 0 ? null : code;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Upper-case ISO 3166 country code, e.g. "IN"; "" when unknown.
     */
    public static String getNaCode(Context context) {
        String code = getNaParam(context);
        return code == null ? "" : code;
    }

    public static String getNaParam(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return null;
        }
        try {
            String code = tm.getSimCountryIso();
            if (code == null || code.length() == 0) {
                code = tm.getNetworkCountryIso();
            }
            return code == null || code.length() == 0 ? null : code.toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
