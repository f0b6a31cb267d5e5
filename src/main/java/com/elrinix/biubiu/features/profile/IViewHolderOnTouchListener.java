/*
 * Callback passing a touched view's position, scroll offset, movement delta and action name.
 */
package com.elrinix.biubiu.features.profile;

import android.view.View;

public interface IViewHolderOnTouchListener {
    void onTouch(View v, float x, float y, float scrollY, float deltaY, String action);

}
