/*
 * Builds bottom panel windows for share and function items. showSharePanel assembles a
 * MorePanelFrame through MorePanelController and adds margins. It shows the frame in a PanelWindow
 * and hands the window to a PanelActionClickDelegate, so item clicks can dismiss it. createPanel
 * only wraps a caller's view and leaves showing to the caller.
 */
package com.elrinix.biubiu.base.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.elrinix.biubiu.base.menu.frame.MorePanelController;
import com.elrinix.biubiu.base.menu.frame.MorePanelFrame;
import com.elrinix.biubiu.base.menu.item.OnItemClickListener;
import com.elrinix.biubiu.base.menu.item.PanelItemData;
import com.elrinix.biubiu.base.panel.PanelWindow;
import com.elrinix.biubiu.base.share.ShareEntity;
import com.elrinix.biubiu.base.share.ShareUtils;
import com.elrinix.common.util.device.DisplayUtil;

/**
 * Share Panel Launcher for launch share panel.
 */

public final class SharePanelLauncher {

    /**
     * 展示分享面板
     * @param shareData 分享数据
     * @param itemList 分享items
     * @param context 上下文
     * @param title Panel标题
     */
    public static void showSharePanel(ShareEntity shareData, int[] itemList, Context context,
                                      String title, PanelActionClickDelegate.ItemClickInspector inspector) {
        PanelWindow.Builder panelBuilder = new PanelWindow.Builder();
        panelBuilder.context = context;
        MorePanelController.MorePanelFrameBuilder builder = new MorePanelController.
                MorePanelFrameBuilder();
        // Without share data no share row is built. For example, null data with itemList {1,3}
        // gives rows {{1,3}}, while non-null data gives {shareIds, {1,3}} with the share row on
        // top.
        int[] shareItemIds = shareData != null ? ShareUtils.getShareItemIds(context) : new int[0];
        builder.functionItemIds = shareData != null ? new int[][]{shareItemIds, itemList}
                : new int[][]{itemList};
        // Created before the listener so the anonymous class can capture it. It reaches the panel
        // later, once mPanel is set below.
        final PanelActionClickDelegate delegate = new PanelActionClickDelegate(inspector);
        // Every item click dismisses the panel if it is known, then returns the inspector's
        // verdict. A true result stops MorePanelController from running its default action for
        // that item.
        builder.itemClickListener = new OnItemClickListener() {
            @Override
            public boolean onClick(View view, PanelItemData panelItemData) {
                if (delegate.mPanel != null) {
                    delegate.mPanel.dismissWithAnimation();
                }
                return delegate.mInspector != null && delegate.mInspector.intercept(view, panelItemData);
            }
        };
        builder.shareData = shareData;
        builder.title = title;
        builder.context = context;
        MorePanelFrame morePanelFrame = builder.build().panelFrame;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // The same 8dp inset is applied left, right and bottom, so the panel floats above the
        // screen's bottom edge.
        int defaultMargin = DisplayUtil.dpToPx(8);
        layoutParams.leftMargin = defaultMargin;
        layoutParams.rightMargin = defaultMargin;
        layoutParams.bottomMargin = defaultMargin;
        morePanelFrame.setLayoutParams(layoutParams);
        panelBuilder.contentView = morePanelFrame;
        panelBuilder.isDismissDisabled = false;
        PanelWindow panelWindow = panelBuilder.build();
        panelWindow.show();
        // Assigned only after show(). A click handled before this line finds mPanel null and does
        // not dismiss.
        delegate.mPanel = panelWindow;
    }

    /**
     * Unlike showSharePanel, no gravity or margins are set and the window is returned unshown. The
     * dismiss listener is passed straight to the builder.
     */
    public static PanelWindow createPanel(Context context, View contentView, PopupWindow.OnDismissListener dismissListener) {
        PanelWindow.Builder panelBuilder = new PanelWindow.Builder();
        panelBuilder.context = context;
        panelBuilder.dismissListener = dismissListener;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(layoutParams);
        panelBuilder.contentView = contentView;
        panelBuilder.isDismissDisabled = false;
        return panelBuilder.build();
    }

}
