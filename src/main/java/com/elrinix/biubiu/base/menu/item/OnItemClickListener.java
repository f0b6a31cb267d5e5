package com.elrinix.biubiu.base.menu.item;

import android.view.View;

/**
 * Click on a panel cell.
 */
public interface OnItemClickListener {
    /**
     * Returns true when the click was handled.
     */
    boolean onClick(View view, PanelItemData data);
}
