/*
 * Keeps the homepage pop-ups from overlapping. While one handler's dialog is up, every other
 * handler is disabled; when it closes, the others are re-enabled and the closed one is released
 * and dropped from the list. A promotion handler is always added. An app-upgrade handler is added
 * only when both guide flags in settings are false.
 */
package com.elrinix.biubiu.features.homepage;

import android.app.Activity;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public final class HomepageDialogManager implements AbsHomepageDialogHandler.IDialogListener {
    List<AbsHomepageDialogHandler> handlers = new ArrayList<>(2);

    private boolean enabled = true;

    public HomepageDialogManager(Activity activity) {
        handlers.add(new PromotionDialogHandler(activity, this));
        boolean showTurnVolumeRect = SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext())
                .getBoolean("need_show_scroll_home_video_guide_v1.14.0.39", true);
        boolean showTurnVolumeGuide = SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext())
                .getBoolean("need_show_turn_volume_guide", true);
        if (!showTurnVolumeRect && !showTurnVolumeGuide) {
            handlers.add(new AppUpgradeDialogHandler(activity, this));
        }
    }

    /**
     * Pushes a changed state to every handler still in the list; repeating the current state does
     * nothing.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            for (AbsHomepageDialogHandler handler : handlers) {
                handler.setEnabled(enabled);
            }
        }
    }

    @Override
    public void onShowDialog(AbsHomepageDialogHandler handler) {
        for (AbsHomepageDialogHandler h : handlers) {
            if (handler != h) {
                h.setEnabled(false);
            }
        }
    }

    @Override
    public void onDissmissDialog(AbsHomepageDialogHandler handler) {
        for (AbsHomepageDialogHandler h : handlers) {
            if (handler != h) {
                h.setEnabled(true);
            }
        }
        // Released before removal, so its pending show and config listener are gone once it leaves
        // the list.
        handler.release();
        handlers.remove(handler);
    }
}
