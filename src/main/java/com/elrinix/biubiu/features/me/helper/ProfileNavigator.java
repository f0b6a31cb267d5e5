package com.elrinix.biubiu.features.me.helper;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.dialog.InfoDialog;
import com.elrinix.biubiu.base.util.CountFormatter;
import com.elrinix.biubiu.features.me.MeActivity;

/**
 * Explains one of the profile counters in an info dialog over the profile page.
 */
public final class ProfileNavigator {

    private ProfileNavigator() {
    }

    public static void showViewCount(int count, MeActivity activity) {
        show(activity, R.string.me_info_views_title, R.string.me_info_views_content, count);
    }

    public static void showBiuMojiCount(int count, MeActivity activity) {
        show(activity, R.string.me_info_biumoji_title, R.string.me_info_biumoji_content, count);
    }

    public static void showExcellentCount(int count, MeActivity activity) {
        show(activity, R.string.me_info_excellent_title, R.string.me_info_excellent_content, count);
    }

    private static void show(MeActivity activity, int titleRes, int contentRes, int count) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        InfoDialog dialog = new InfoDialog(activity);
        dialog.setTitle(activity.getString(titleRes));
        dialog.setContent(activity.getString(contentRes, CountFormatter.format(count)));
        dialog.setConfirmText(activity.getString(R.string.me_info_confirm));
        dialog.show();
    }
}
