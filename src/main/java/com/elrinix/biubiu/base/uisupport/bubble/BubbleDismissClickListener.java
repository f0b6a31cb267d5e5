package com.elrinix.biubiu.base.uisupport.bubble;

import android.view.View;

/**
 * Dismisses the popup of the given bubble when clicked.
 */
public final class BubbleDismissClickListener implements View.OnClickListener {

    final BubbleTextPopup popup;

    public BubbleDismissClickListener(BubbleTextPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        // Calls dismiss directly; PopupWindow ignores a dismiss when it is not showing.
        popup.popupWindow.dismiss();
    }
}
