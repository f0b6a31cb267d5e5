package com.elrinix.biubiu.base.panel;

import android.widget.PopupWindow;

/**
 * PopupWindow whose dismiss() first asks an interceptor, so a panel can play its own exit
 * animation or refuse to close.
 */
public class PanelPopWindow extends PopupWindow {

    private OnDismissInterceptListener interceptListener;

    public interface OnDismissInterceptListener {
        /**
         * Returns true to keep the window open; the listener then closes it itself if it wants.
         */
        boolean intercept();
    }

    public PanelPopWindow(int width, int height) {
        super(width, height);
    }

    public void setInterceptListener(OnDismissInterceptListener listener) {
        this.interceptListener = listener;
    }

    @Override
    public void dismiss() {
        if (interceptListener != null && interceptListener.intercept()) {
            return;
        }
        super.dismiss();
    }
}
