/*
 * Stand-in for the Taobao ACCS push SDK (com.taobao.accs, not served): its utilities.
 * getDeviceId(Context) is the device id, which ACCS takes from UTDID.
 */
package com.taobao.accs.utl;

import android.content.Context;

public class UtilityImpl {

    public static String getDeviceId(Context context) {
        return com.ta.utdid2.device.UTDevice.getUtdid(context);
    }
}
