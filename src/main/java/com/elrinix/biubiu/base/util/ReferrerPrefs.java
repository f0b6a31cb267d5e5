/*
 * Reads and writes the referrer string under the ch_referrer key of the APP_PARAMS preference
 * file. Saving a null or empty value is skipped, so the stored value stays and getReferrer keeps
 * returning it, or defaultVal when none was ever saved.
 */
package com.elrinix.biubiu.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;

public final class ReferrerPrefs {
    public static String getReferrer(Context context, String defaultVal) {
        return SharedPreferenceHelper.getInstance(context,
                SharedPreferenceHelper.SpFile.APP_PARAMS).preferences.getString("ch_referrer", defaultVal);
    }

    public static void saveReferrer(Context context, String referrer) {
        if (!TextUtils.isEmpty(referrer)) {
            SharedPreferenceHelper.getInstance(context,
                    SharedPreferenceHelper.SpFile.APP_PARAMS).putString("ch_referrer", referrer);
        }
    }
}
