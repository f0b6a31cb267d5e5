/*
 * A fixed-layout, non-cancelable promotion dialog. The constructor inflates dialog_promotion_base,
 * stores the header image, the two text areas and the two buttons in public fields, and sends both
 * button clicks to onClick. Callers fill those views, with setTextOrHide hiding empty texts, and
 * set listener to hear about confirmation and dismissal. The setContentView overrides are empty,
 * so the constructor's layout cannot be replaced.
 */
package com.elrinix.biubiu.base.uisupport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.text.StringUtil;

public final class BasePromotionDialog extends Dialog implements View.OnClickListener
{
    public RoundRectImageView ivHeader;
    public TextView headContent;
    public TextView bodyContent;
    public TextView cancelButton;
    public TextView ensureButton;
    public BasePromotionDialog.IPromotionListener listener;

    public BasePromotionDialog(@NonNull Context context) {
        super(context, R.style.base_Dialog);
        // Calls the superclass directly because this class's own setContentView overrides do
        // nothing.
        super.setContentView(R.layout.dialog_promotion_base);
        this.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Neither the back key nor an outside tap closes it; only the two buttons dismiss it.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.ivHeader = (RoundRectImageView)this.findViewById(R.id.dialog_iv_header);
        this.headContent = (TextView)this.findViewById(R.id.dialog_tv_head_content);
        this.bodyContent = (TextView)this.findViewById(R.id.dialog_tv_body_content);
        this.cancelButton = (TextView)this.findViewById(R.id.dialog_tv_cancel);
        this.ensureButton = (TextView)this.findViewById(R.id.dialog_tv_ensure);
        int radius = DisplayUtil.dpToPx(12.0F);
        // Eight values: the first four are the 12 dp radius converted to pixels and the last four
        // are zero.
        this.ivHeader.setRadius(new float[]{radius, radius, radius, radius, 0.0F, 0.0F, 0.0F, 0.0F});
        this.cancelButton.setOnClickListener(this);
        this.ensureButton.setOnClickListener(this);
        // Runs on every dismissal, including the one from onClick, so pressing confirm fires
        // onEnsureDialog and then onDissmissDialog.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(BasePromotionDialog.this.listener != null) {
                    BasePromotionDialog.this.listener.onDissmissDialog();
                }

            }
        });
    }

    /**
     * Null or empty text hides the view with GONE, otherwise it is made visible; the text is set
     * either way, and a null TextView is ignored.
     */
    public static void setTextOrHide(TextView tv, CharSequence text) {
        if(tv != null) {
            byte hidden;
            if(text != null && !StringUtil.isEmpty(text.toString())) {
                hidden = 0;
            } else {
                hidden = 1;
            }

            tv.setVisibility(hidden != 0 ? View.GONE : View.VISIBLE);
            tv.setText(text);
        }

    }

    @Override
    public final void setContentView(@NonNull View view) {
    }

    @Override
    public final void setContentView(int layoutResID) {
    }

    @Override
    public final void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
    }

    /**
     * Confirm calls onEnsureDialog when a listener is set and then dismisses; cancel only
     * dismisses; clicks from any other view are ignored.
     */
    @Override
    public final void onClick(View v) {
        if(v != null) {
            if(v != this.ensureButton) {
                if(v != this.cancelButton) {
                    return;
                }
            } else if(this.listener != null) {
                this.listener.onEnsureDialog();
            }

            super.dismiss();
        }

    }

    public interface IPromotionListener {
        void onDissmissDialog();

        void onEnsureDialog();
    }

    public static final class PromotionInfo {
        public Bitmap icon;
        public String headText;
        public CharSequence bodyText;
        public String cancelText;
        public String ensureText;
    }
}
