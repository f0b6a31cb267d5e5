/*
 * Constant request parameter names for device identifiers, the static pub, subpub and pid values,
 * and the app sub-version; @Keep stops code shrinking from removing them.
 */
package com.alvoro.attr.sdk.network.keys;

import android.support.annotation.Keep;

public class RequestKey {
    @Keep public static final String IMEI_KEY = "imei";
    @Keep public static final String MAC_KEY = "mac";
    @Keep public static final String STATIC_PUB_KEY = "static_pub";
    @Keep public static final String STATIC_SUBPUB_KEY = "static_subpub";
    @Keep public static final String STATIC_PID_KEY = "static_pid";
    @Keep public static final String APP_SUB_VERSION_KEY = "app_sub_version";
}
