/*
 * Reads the remote red-dot config, saves the display interval and maximum count to settings, and
 * starts the background service with the same values in a Bundle. Nothing happens when the enable
 * value is "false". The method is synchronized, so overlapping refreshes run one at a time.
 */
package com.elrinix.biubiu.shortcut;

import android.os.Bundle;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.service.bgprocess.BgProcessService;
import com.elrinix.common.util.number.NumberUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.cms.CmsResult;

/**
 * @ClassName: ShortcutRedDot
 */
public final class ShortcutRedDot {

    public static synchronized void updateShortcutConfig() {
        CmsResult result = CmsRemoteConfig.getInstance().getResult("shortcut_red_dot_config");

        String enable = result.getValue("shortcut_red_dot_enable");
        long interval = -1L;
        int maxShowNum = -1;

        if (!StringUtil.equals(enable, "false")) {
            try {
                // configured interval is in minutes
                interval = NumberUtil.parseInt(result.getValue("shortcut_show_time_interval")) * 60 * 1000;
                maxShowNum = NumberUtil.parseInt(result.getValue("shortcut_max_show_numb"));
                SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).putLong("shortcut_red_dot_interval", interval);
                SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).putInt("shortcut_red_dot_max_show_numb", maxShowNum);
            } catch (Exception ignored) {
            }

            // Reached even when parsing threw: the saves are skipped and any value not parsed goes
            // out as -1.
            Bundle bundle = new Bundle();
            bundle.putLong("shortcut_show_time_interval", interval);
            bundle.putInt("shortcut_max_show_numb", maxShowNum);
            BgProcessService.startInBackground("com.elrinix.biubiu.bgservice.action.start_shortcut_red_dot_alrm", bundle);
        }
    }
}
