/*
 * Holds the recording settings panel's state for beauty on/off and countdown length, loaded from
 * the "lf_video_sp" preferences when constructed. Clicks on the panel's menu views go through
 * onClick, which notifies the SwitchListener, recolors the labels so the chosen option uses
 * selectedColor, and saves the new value. The label views, colors, panel and listener are not
 * assigned here and must be set before a click arrives. PanelDismissListener forwards the popup's
 * dismissal to the same listener.
 */
package com.elrinix.biubiu.media.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinix.biubiu.base.panel.PanelWindow;

public final class VideoRecordSettingPanelController implements View.OnClickListener {

    Context context;
    PanelWindow panel;
    View panelView;
    TextView countdownOneLabel;
    TextView countdownTwoLabel;
    TextView countdownOffLabel;
    TextView beautyOnLabel;
    TextView beautyOffLabel;
    SwitchListener switchListener;
    int selectedColor;
    int unselectedColor;

    /**
     * These defaults match the preference defaults read in the constructor, which then overwrites
     * both fields.
     */
    boolean beautyEnabled = true;

    int countdownSeconds = 0;

    public VideoRecordSettingPanelController(Context context) {
        this.context = context;
        SharedPreferences sp = this.context.getSharedPreferences("lf_video_sp", Context.MODE_PRIVATE);
        beautyEnabled = sp.getBoolean("setting_beauty", true);
        countdownSeconds = sp.getInt("setting_countdown", 0);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.setting_close) {
            if (this.panel != null)
                this.panel.dismissWithAnimation();
        } else if (id == R.id.menu_beauty_on) {
            this.applyBeauty(true);
        } else if (id == R.id.menu_beauty_off) {
            this.applyBeauty(false);
        } else if (id == R.id.menu_countdown_one) {
            // Menu option one maps to 8 seconds, option two to 4 seconds, and off to 0.
            this.applyCountdown(8);
        } else if (id == R.id.menu_countdown_two) {
            this.applyCountdown(4);
        } else if (id == R.id.menu_countdown_off) {
            this.applyCountdown(0);
        }
    }

    /**
     * The listener is notified first, then the labels are recolored, then the value is stored with
     * apply, which writes asynchronously. Unlike PanelDismissListener, this path assumes
     * switchListener is non-null.
     */
    private void applyCountdown(int seconds) {
        this.switchListener.onCountDownSwitch(seconds);
        this.updateCountdownColors(seconds);
        context.getSharedPreferences("lf_video_sp", Context.MODE_PRIVATE).edit().putInt("setting_countdown", seconds).apply();
    }

    private void applyBeauty(boolean enabled) {
        this.switchListener.onBeautySwitch(enabled);
        this.updateBeautyColors(enabled);
        context.getSharedPreferences("lf_video_sp", Context.MODE_PRIVATE).edit().putBoolean("setting_beauty", enabled).apply();
    }

    /**
     * Any value other than 8 or 4, such as 0 or a stored 3, highlights the off label.
     */
    final void updateCountdownColors(int seconds) {
        if (seconds == 8) {
            countdownOneLabel.setTextColor(selectedColor);
            countdownTwoLabel.setTextColor(unselectedColor);
            countdownOffLabel.setTextColor(unselectedColor);
        } else {
            if (seconds == 4) {
                countdownOneLabel.setTextColor(unselectedColor);
                countdownTwoLabel.setTextColor(selectedColor);
                countdownOffLabel.setTextColor(unselectedColor);
            } else {
                countdownOneLabel.setTextColor(unselectedColor);
                countdownTwoLabel.setTextColor(unselectedColor);
                countdownOffLabel.setTextColor(selectedColor);
            }
        }
    }

    final void updateBeautyColors(boolean enabled) {
        if (enabled) {
            beautyOnLabel.setTextColor(selectedColor);
            beautyOffLabel.setTextColor(unselectedColor);
        } else {
            beautyOnLabel.setTextColor(unselectedColor);
            beautyOffLabel.setTextColor(selectedColor);
        }

    }

    /**
     * Converts a color resource id into a packed color int using the context's Resources.
     */
    final int resolveColor(int colorRes) {
        return this.context.getResources().getColor(colorRes);
    }


    public interface SwitchListener {
        void onBeautySwitch(boolean enable);

        void onCountDownSwitch(int seconds);

        void dismiss();
    }

    /**
     * Checks switchListener for null, so a dismissal before a listener is set is ignored.
     */
    static class PanelDismissListener implements PopupWindow.OnDismissListener {
        final VideoRecordSettingPanelController controller;

        PanelDismissListener(VideoRecordSettingPanelController panelController) {
            this.controller = panelController;
        }

        @Override
        public void onDismiss() {
            if (controller.switchListener != null) {
                controller.switchListener.dismiss();
            }
        }
    }
}
