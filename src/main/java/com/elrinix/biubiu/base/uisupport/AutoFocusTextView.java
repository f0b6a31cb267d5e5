/*
 * A TextView that always reports itself as focused, so focus-dependent TextView behavior, such as
 * a marquee, acts as if the view had focus whatever its real focus state.
 */
package com.elrinix.biubiu.base.uisupport;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Auto focus TextView
 */

public class AutoFocusTextView extends TextView {
    public AutoFocusTextView(Context context) {
        super(context);
    }

    public AutoFocusTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFocusTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
