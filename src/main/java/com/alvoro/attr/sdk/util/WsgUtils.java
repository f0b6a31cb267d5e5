/*
 * Builds request signatures. The app key, business content and timestamp are formatted into one
 * query-style string, which goes to one of two signers chosen by a static version switch.
 * setAppKey, setVersion and setWsgVersion should run, and AppContextHolder must hold a context,
 * before buildSignature. All of this state lives in static fields shared by every caller.
 */
package com.alvoro.attr.sdk.util;

import android.content.Context;
import android.support.annotation.Keep;

import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.settings.AppContextHolder;

public class WsgUtils {
    @Keep
    public static final int WSG_VERSION_2 = 2;
    @Keep
    public static final int WSG_VERSION_3 = 3;

    private static int wsgVersion = WSG_VERSION_2;
    private static String appKey;
    private static int version;
    private static String extraInfo = "";

    /**
     * Returns the configured version in hex followed by the signature, or null if signing fails.
     * The appKey argument only goes into the signed text; the signer receives the static key from
     * setAppKey.
     */
    public static String buildSignature(String appKey, String timestamp, String bizContent, String extraInfo) {
        // The field order is fixed: key k, content {} and timestamp 100 give
        // app_id=k&biz_content={}&timestamp=100.
        String inputStr = String.format("app_id=%s&biz_content=%s&timestamp=%s", appKey, bizContent, timestamp);
        String signed = signWithVersion(AppContextHolder.appContext, inputStr, extraInfo);
        if (signed != null) {
            // The prefix has no fixed width: version 10 gives a and version 16 gives 10.
            String signatureHeader = Integer.toHexString(version) + signed;
            return signatureHeader;
        }
        AttrLog.logErrorMessage("AttrTracker-1.1.2.8", "SIGN_ERROR");
        return null;
    }

    public static String signWithVersion(Context context, String inputStr, String extraInfo) {
        String signWithVersion = null;
        if (context == null) {
            AttrLog.logErrorMessage("AttrTracker-1.1.2.8", "Please init first...");
        } else if (wsgVersion == WSG_VERSION_2) {
            signWithVersion = SecurityGuardSigner.sign(context, appKey, inputStr);
        } else if (wsgVersion == WSG_VERSION_3) {
            signWithVersion = AlibabaSecurityGuardSigner.sign(context, appKey, inputStr, extraInfo);
        }

        return signWithVersion;
    }

    /**
     * Values other than 2 or 3 are ignored, keeping the previous choice, which is 2 by default.
     */
    public static void setWsgVersion(int version) {
        if (version == WSG_VERSION_2) {
            wsgVersion = WSG_VERSION_2;
        } else if (version == WSG_VERSION_3) {
            wsgVersion = WSG_VERSION_3;
        }
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setVersion(int version) {
        WsgUtils.version = version;
    }

    public static void setExtraInfo(String extraInfo) {
        WsgUtils.extraInfo = extraInfo;
    }
}
