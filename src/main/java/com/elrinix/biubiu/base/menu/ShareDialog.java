/*
 * A bottom dialog that inflates the share layout and hosts a ShareContent row with a cancel view.
 * Clicks on views other than cancel are passed to ShareContent. Every click closes the dialog.
 */
package com.elrinix.biubiu.base.menu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.uisupport.DialogFromBottom;

public final class ShareDialog extends DialogFromBottom implements View.OnClickListener {
    private View mCancelView;
    ShareContent.IShareClickListener mListener;
    ShareContent mShareContent;

    public ShareDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.app_share_layout);
        mShareContent = findViewById(R.id.share_content_layout);
        mCancelView = findViewById(R.id.tv_cancle_share);
        mCancelView.setOnClickListener(this);
    }

    @Override
    public final void show() {
        super.show();
    }

    @Override
    public final void onClick(View v) {
        // ShareContent.onClick acts only on its own share layouts, so forwarding an unrelated view
        // triggers no share.
        if (v != mCancelView) {
            mShareContent.onClick(v);
        }
        dismiss();
    }
}
