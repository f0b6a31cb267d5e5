package com.elrinix.biubiu.message;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * Lets the links of a message text take their taps. A tap that hits no link goes to the nearest
 * clickable parent, so the row's own click listener still runs.
 */
public final class ParentClickLinkMovementMethod extends LinkMovementMethod {

    private static ParentClickLinkMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ParentClickLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        Layout layout = widget.getLayout();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) && layout != null) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                if (action == MotionEvent.ACTION_UP) {
                    ViewParent parent = widget.getParent();
                    while (parent instanceof View) {
                        if (((View) parent).isClickable()) {
                            ((View) parent).performClick();
                            break;
                        }
                        parent = parent.getParent();
                    }
                }
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
