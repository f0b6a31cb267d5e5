/*
 * Builds a two-button confirm dialog, 275dp wide, with a white rounded background, a title and
 * optional content. Both buttons pass clicks to the public listener together with the dialog
 * itself. The dialog isn't cancelable and nothing in this class dismisses it, so the listener's
 * callbacks need to close it. The style setters write their own Confirm or Cancel label, and the
 * text setters overwrite that label. Their call order therefore decides what each button reads.
 */
package com.elrinix.biubiu.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.common.util.device.DisplayUtil;

public final class RocketConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Read at click time, so it can be set after show. While it is null, both buttons do nothing.
     */
    public IDialogClickListener listener;

    public RocketConfirmDialog(@NonNull Context context) {
        super(context, R.style.Theme_ProgressDialog);

        int width = DisplayUtil.dpToPx(275);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.rocket_dialog_confirm, null);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DisplayUtil.dpToPx(12));
        background.setColor(getContext().getResources().getColor(R.color
                .default_white));
        view.setBackgroundDrawable(background);

        titleView = (TextView) view.findViewById(R.id.dialog_title);
        contentView = (TextView) view.findViewById(R.id.dialog_content);
        leftButton = (TextView) view.findViewById(R.id.dialog_button_left);
        leftButton.setOnClickListener(this);
        rightButton = (TextView) view.findViewById(R.id.dialog_button_right);
        rightButton.setOnClickListener(this);

        // The defaults put a theme-colored Confirm on the left and a gray Cancel on the right.
        setLeftButtonStyle(true);
        setRightButtonStyle(false);
        setContentView(view, params);

        this.setCancelable(false);//屏蔽系统返回键
    }

    public final RocketConfirmDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Null or empty text hides the content view; any later non-empty text shows it again.
     */
    public final void setContent(String content) {
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onClick(View v) {
        // Clicks on any view other than the two buttons are ignored.
        if (listener != null) {
            if (v == leftButton) {
                listener.onClickLeft(this);
            } else if (v == rightButton) {
                listener.onClickRight(this);
            }
        }
    }

    /**
     * @param isClean true 显示 Confirm 选中样式，false 显示 Cancel 未选中样式
     */
    public final RocketConfirmDialog setLeftButtonStyle(boolean isClean) {
        // true gives the theme color and selected background; false gives gray and the unselected
        // background. Either way the label is replaced, so call setLeftButtonText afterwards to
        // keep a custom label.
        if (isClean) {
            this.leftButton.setText("Confirm");
            this.leftButton.setTextColor(getContext().getResources().getColor(R.color
                    .default_themecolor));
            this.leftButton.setBackgroundDrawable(getContext().getResources().getDrawable
                    (R.drawable.confirm_dialog_btn_selected_bg));
        } else {
            this.leftButton.setText("Cancel");
            this.leftButton.setTextColor(getContext().getResources().getColor(R.color
                    .constant_gray));
            this.leftButton.setBackgroundDrawable(getContext().getResources().getDrawable
                    (R.drawable.confirm_dialog_btn_unselected_bg));
        }
        return this;
    }

    /**
     * @param isClean true 显示 Confirm 选中样式，false 显示 Cancel 未选中样式
     */
    public final RocketConfirmDialog setRightButtonStyle(boolean isClean) {
        // Same styling as setLeftButtonStyle, applied to the right button; this also replaces any
        // text set earlier.
        if (isClean) {
            this.rightButton.setText("Confirm");
            this.rightButton.setTextColor(getContext().getResources().getColor(R.color
                    .default_themecolor));
            this.rightButton.setBackgroundDrawable(getContext().getResources().getDrawable
                    (R.drawable.confirm_dialog_btn_selected_bg));
        } else {
            this.rightButton.setText("Cancel");
            this.rightButton.setTextColor(getContext().getResources().getColor(R.color
                    .constant_gray));
            this.rightButton.setBackgroundDrawable(getContext().getResources().getDrawable
                    (R.drawable.confirm_dialog_btn_unselected_bg));
        }
        return this;
    }

    public final RocketConfirmDialog setLeftButtonText(String text) {
        // Sets only the label; color and background stay as the last style call left them.
        this.leftButton.setText(text);
        return this;
    }

    public final RocketConfirmDialog setRightButtonText(String text) {
        // A later setRightButtonStyle call will overwrite this label.
        this.rightButton.setText(text);
        return this;
    }

    /**
     * Each callback receives the dialog so it can dismiss it or read its state.
     */
    public interface IDialogClickListener {

        void onClickLeft(RocketConfirmDialog dialog);

        void onClickRight(RocketConfirmDialog dialog);
    }
}
