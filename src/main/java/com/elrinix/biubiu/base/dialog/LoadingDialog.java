/*
 * Shows a 180x130dp loading box with an optional message and a percentage that only rises. show
 * and dismiss do nothing while the owning Activity is finishing or destroyed. dismiss always
 * resets progress to 0, so the next run counts up from the start. Back cancels it, taps outside
 * don't.
 */
package com.elrinix.biubiu.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.common.util.device.DisplayUtil;

public final class LoadingDialog extends Dialog {

    private TextView percentView;
    private TextView messageView;
    private int progress = 0;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.Theme_ProgressDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rocket_dialog_progress, null);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DisplayUtil.dpToPx(12));
        background.setColor(getContext().getResources().getColor(R.color.constant_white90));
        view.setBackgroundDrawable(background);

        int width = DisplayUtil.dpToPx(180);
        int height = DisplayUtil.dpToPx(130);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
                height);
        messageView = (TextView) view.findViewById(R.id.dialog_content);
        percentView = (TextView) view.findViewById(R.id.progress_view);

        setContentView(view, params);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public final void setMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }


    public final void setProgress(int p) {
        // The percent view is revealed on the first call, even when p doesn't change the shown
        // text.
        if (percentView.getVisibility() != View.VISIBLE) {
            percentView.setVisibility(View.VISIBLE);
        }
        // 进度只增不减
        if (p > progress) {
            progress = p;
            percentView.setText(progress + "%");
        }
    }


    @Override
    public final void show() {
        if (!isContextFinishing()) {
            super.show();
        }
    }

    @Override
    public final void dismiss() {
        if (!isContextFinishing()) {
            super.dismiss();
        }
        // The reset runs even when super.dismiss is skipped, so a reused dialog doesn't keep an
        // old percentage.
        progress = 0;
    }

    private boolean isContextFinishing() {
        // getContext() is the themed wrapper the Dialog built around the constructor's context, so
        // its base context is the one passed in.
        Context context = ((ContextWrapper) getContext()).getBaseContext();
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing() || ((Activity) context).isDestroyed();
        } else {
            // A context that isn't an Activity never blocks show or dismiss.
            return false;
        }
    }
}
