/*
 * Stand-in for the Alibaba UTDID SDK (com.ta.utdid2, not served): com.ta.utdid2.device.UTDevice,
 * the device id of its public API. The id is 24 Base64 characters, made once per install and kept
 * in the "com.ta.utdid2" preferences.
 */
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UTDevice {

    /**
     * The device's utdid; null without a context.
     */
    public static synchronized String getUtdid(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences("com.ta.utdid2", Context.MODE_PRIVATE);
        String utdid = preferences.getString("utdid", null);
        if (utdid == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            utdid = Base64.encodeToString(bytes, Base64.NO_WRAP);
            preferences.edit().putString("utdid", utdid).commit();
        }
        return utdid;
    }
}
