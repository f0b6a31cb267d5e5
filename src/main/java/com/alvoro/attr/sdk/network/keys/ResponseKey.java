/*
 * Constant response key names pub, subpub and attr_type, marked @Keep so shrinking leaves them in
 * place.
 */
package com.alvoro.attr.sdk.network.keys;

import android.support.annotation.Keep;

public class ResponseKey {
    @Keep public static final String PUB_KEY = "pub";
    @Keep public static final String SUBPUB_KEY = "subpub";
    @Keep public static final String ATTR_TYPE = "attr_type";
}
