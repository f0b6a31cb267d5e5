/*
 * Wraps a BubblePopupWindow around an inflated text bubble, so callers can set its text and
 * background and toggle it beside an anchor.
 */
package com.elrinix.biubiu.base.uisupport.bubble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elrinix.biubiu.R;

/**
 * Text type bubble
 */

public final class BubbleTextPopup {

    public BubblePopupWindow popupWindow;
    public TextView textView;

    public BubbleTextPopup(final Context context) {
        View topBubble = LayoutInflater.from(context).inflate(R.layout.biubiu_bubble_text_popup_view, null);
        textView = (TextView) topBubble.findViewById(R.id.tvContent);
        popupWindow = new BubblePopupWindow(context);
        // Overrides the window's focusable default so that showing the bubble does not take focus.
        popupWindow.setFocusable(false);
        popupWindow.setBubbleView(topBubble);
    }

    public final void setBubbleBackground(int id) {
        textView.setBackgroundResource(id);
    }

    public final void showWithBackground(View anchorView, int resId, String text, int gravity) {
        textView.setBackgroundResource(resId);
        textView.setText(text);
        // show toggles, so on an already-open bubble this dismisses it, though the new text and
        // background are already applied.
        popupWindow.show(anchorView, gravity);
    }

    public final void showText(View anchorView, String text, int gravity) {
        textView.setText(text);
        // Same toggle as showWithBackground, but the current background is kept.
        popupWindow.show(anchorView, gravity);
    }

    public final void dismissIfShowing() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
