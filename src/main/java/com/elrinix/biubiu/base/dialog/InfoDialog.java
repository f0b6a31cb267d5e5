/*
 * Shows an info dialog 275dp wide with a white background rounded at 12dp, a banner image, a
 * title, optional content and a confirm button that closes it. Each setter fills one view, and
 * only setTitle returns the dialog for chaining. Back and taps outside both cancel it.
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
import com.elrinix.biubiu.base.uisupport.RoundRectImageView;
import com.elrinix.common.util.device.DisplayUtil;

public final class InfoDialog extends Dialog implements View.OnClickListener {

    private RoundRectImageView bannerView;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;

    public InfoDialog(@NonNull Context context) {
        super(context, R.style.Theme_InfoDialog);

        int width = DisplayUtil.dpToPx(275);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated with no parent; the width comes from params when setContentView is called
        // below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout
                .rocket_dialog_info, null);

        // The same radius rounds the background and the banner's top corners, so their edges line
        // up.
        int radius = DisplayUtil.dpToPx(12);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radius);
        background.setColor(getContext().getResources().getColor(R.color
                .default_white));
        view.setBackgroundDrawable(background);

        bannerView = (RoundRectImageView) view.findViewById(R.id.banner);
        // 只有上方两个角是圆角
        bannerView.setRadius(new float[]{ radius, radius, radius, radius, 0, 0, 0, 0 });
        titleView = (TextView) view.findViewById(R.id.title);
        contentView = (TextView) view.findViewById(R.id.content);
        confirmButton = (TextView) view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);

        // Passing params here is what applies the 275dp width.
        setContentView(view, params);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public final InfoDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public final void setContent(String content) {
        // Null or empty text hides the content view so the layout collapses around it; any later
        // non-empty text makes it visible again.
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public final void setBannerImage(int resId) {
        bannerView.setImageResource(resId);
    }

    public final void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    @Override
    public final void onClick(View v) {
        // The button only dismisses; the dialog reports nothing to any caller.
        if (v == confirmButton) {
            dismiss();
        }
    }
}
