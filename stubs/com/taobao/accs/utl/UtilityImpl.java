/*
 * Stand-in for the Taobao ACCS push SDK (com.taobao.accs, not served), under the scrambled name
 * the app calls: p(Context) is the device id, which ACCS takes from UTDID.
 */
package com.taobao.accs.utl;

import android.content.Context;

public class UtilityImpl {

    public static String p(Context context) {
        return com.ta.utdid2.b.c.a(context);
    }
}
