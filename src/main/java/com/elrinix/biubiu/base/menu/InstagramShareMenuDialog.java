/*
 * A bottom dialog offering two share choices, by link or by video. Clicks on either choice are
 * forwarded to an optional listener, and every click dismisses the dialog.
 */
package com.elrinix.biubiu.base.menu;

import android.view.View;

import com.elrinix.biubiu.base.uisupport.DialogFromBottom;

public final class InstagramShareMenuDialog extends DialogFromBottom implements View.OnClickListener {

    private View mShareLinkView;
    private View mShareVideoView;

    private OnItemClickListener mItemClickListener;

    protected InstagramShareMenuDialog() {
        super(null);
    }

    public interface OnItemClickListener {
        void onShareByLinkClick();
        void onShareByVideoClick();
    }

    /**
     * A click on the video view calls onShareByVideoClick and a click on the link view calls
     * onShareByLinkClick, each only when a listener is set. Any other view reports nothing but
     * still dismisses.
     */
    @Override
    public final void onClick(View v) {
        if (v == mShareVideoView) {
            if (mItemClickListener != null) {
                mItemClickListener.onShareByVideoClick();
            }
        } else if (v == mShareLinkView) {
            if (mItemClickListener != null) {
                mItemClickListener.onShareByLinkClick();
            }
        }
        dismiss();
    }
}
