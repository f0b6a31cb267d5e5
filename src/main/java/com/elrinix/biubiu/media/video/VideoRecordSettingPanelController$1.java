package com.elrinix.biubiu.media.video;

import android.widget.PopupWindow;

/**
 * Passes the popup's dismissal on to the controller's listener, if one is set.
 */
class VideoRecordSettingPanelController$1 implements PopupWindow.OnDismissListener {
    final VideoRecordSettingPanelController controller;

    VideoRecordSettingPanelController$1(VideoRecordSettingPanelController panelController) {
        this.controller = panelController;
    }

    @Override
    public void onDismiss() {
        if (controller.switchListener != null) {
            controller.switchListener.dismiss();
        }
    }
}
