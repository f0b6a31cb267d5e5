/*
 * Carries a click inspector and the panel window between the share panel's item listener and its
 * launcher. SharePanelLauncher fills mPanel after the panel is shown.
 */
package com.elrinix.biubiu.base.menu;

import android.view.View;

import com.elrinix.biubiu.base.menu.item.PanelItemData;
import com.elrinix.biubiu.base.panel.PanelWindow;

/**
 * Delegate to process action clicked in panel.
 */

public final class PanelActionClickDelegate {

    /**
     * Package-private so SharePanelLauncher's anonymous listener can read both fields directly.
     */
    ItemClickInspector mInspector;
    PanelWindow mPanel;

    public interface ItemClickInspector {
        boolean intercept(View view, PanelItemData data);
    }

    public PanelActionClickDelegate(ItemClickInspector inspector) {
        mInspector = inspector;
    }
}
