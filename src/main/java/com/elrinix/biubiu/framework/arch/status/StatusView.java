/*
 * Inflates the shared status layout without a parent and offers setters for its icon, its tip text
 * and its action button. Callers add the package-visible view to their own hierarchy.
 */
package com.elrinix.biubiu.framework.arch.status;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.R;

public final class StatusView {

    View view;

    private ImageView imageView;
    private TextView tipsView;
    private TextView buttonView;

    public StatusView(Context context) {
        // Because the root is null, layout_ attributes on the XML root element are ignored.
        view = LayoutInflater.from(context).inflate(R.layout.rk_common_status_layout, null);
        imageView = (ImageView) view.findViewById(R.id.multi_status_layout_iv_image);
        tipsView = (TextView) view.findViewById(R.id.multi_status_layout_tv_tips);
        buttonView = (TextView) view.findViewById(R.id.multi_status_layout_btn_operation);
    }

    public final void setIcon(int resId) {
        imageView.setImageResource(resId);
    }

    public final void setTips(String tips) {
        tipsView.setText(tips);
    }

    public final void setButtonText(String text) {
        buttonView.setText(text);
        // Null or empty text hides the button with GONE so it takes no space; any other text shows
        // it.
        buttonView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public final void setButtonClickListener(View.OnClickListener clickListener) {
        buttonView.setOnClickListener(clickListener);
    }
}
