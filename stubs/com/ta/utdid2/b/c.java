/*
 * Stand-in for the Alibaba UTDID SDK (com.ta.utdid2, not served), under the scrambled name the
 * app calls; in the SDK's public API this is com.ta.utdid2.device.UTDevice, and a(Context) is
 * UTDevice.getUtdid(Context). The id is 24 Base64 characters, made once per install and kept in
 * the "com.ta.utdid2" preferences.
 */
package com.ta.utdid2.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class c {

    /**
     * The device's utdid; null without a context.
     */
    public static synchronized String a(Context context) {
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
