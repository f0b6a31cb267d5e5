/*
 * Declares the integer state codes a multi-state container switches between, and a factory that
 * builds the view for a given code when needed.
 */
package com.elrinix.biubiu.base.uisupport.status;

import android.content.Context;
import android.view.View;

public interface IStateViewProvider {
    public static final int STATE_CONTENT     = 1;
    public static final int STATE_LOADING     = 2;
    public static final int STATE_EMPTY       = 3;
    public static final int STATE_ERROR       = 4;
    public static final int STATE_NO_NETWORK  = 5;

    public View createStateView(Context context, int state);
}
