/*
 * Stand-in for the Alibaba UTDID SDK's string helper (com.ta.utdid2, not served), under the
 * scrambled name the app calls; in the SDK this is com.ta.utdid2.android.utils.StringUtils, and
 * a(String) is StringUtils.isEmpty(String).
 */
package com.ta.utdid2.a.a;

public class e {

    public static boolean a(String str) {
        return str == null || str.length() == 0;
    }
}
