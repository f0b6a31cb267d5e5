/*
 * Builds a MorePanelFrame and pairs it with a controller that holds the click listener, share data
 * and context. Each item click goes first to the caller's listener. Only when that listener is
 * absent or returns false does the controller run its own action: a toast, a route to the home
 * page, or a ShareController share.
 */
package com.elrinix.biubiu.base.menu.frame;

import android.content.Context;
import android.view.View;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.menu.item.OnItemClickListener;
import com.elrinix.biubiu.base.menu.item.PanelItemData;
import com.elrinix.biubiu.base.menu.item.PanelItemId;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.share.ShareController;
import com.elrinix.biubiu.base.share.ShareEntity;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.common.util.net.URLUtil;

public final class MorePanelController {

    public MorePanelFrame panelFrame;
    OnItemClickListener mItemClickListener;
    ShareEntity mShareData;
    Context mContext;

    /**
     * Private, so instances come only from MorePanelFrameBuilder.build.
     */
    private MorePanelController(Context context) {
        mContext = context;
    }

    /**
     * Public fields are read once in build, so they must all be set beforehand. Changes made after
     * build have no effect.
     */
    public static final class MorePanelFrameBuilder {
        public OnItemClickListener itemClickListener;
        public Context context;
        public ShareEntity shareData;
        @PanelItemId
        public int[][] functionItemIds;
        public String title;

        /**
         * The item ids, title and click listener are handed to the frame before create(), because
         * create reads them to build the title and rows.
         */
        public final MorePanelController build() {
            final MorePanelController controller = new MorePanelController(context);
            MorePanelFrame morePanelFrame = new MorePanelFrame(context);
            morePanelFrame.setFunctionPanelList(functionItemIds);
            morePanelFrame.setTitle(title);
            controller.panelFrame = morePanelFrame;
            controller.mItemClickListener = itemClickListener;
            controller.mShareData = shareData;

            if (controller.panelFrame != null) {
                controller.panelFrame.setOnPanelItemClickListener(new OnItemClickListener() {
                    @Override
                    public boolean onClick(View view, PanelItemData data) {
                        // Short-circuit order lets the external listener veto the default. A true
                        // return skips the switch below.
                        if (controller.mItemClickListener == null
                                || !controller.mItemClickListener.onClick(view, data)) {
                            switch (data.itemId) {
                                // Item 1 only shows the report tip toast; nothing is sent
                                // anywhere.
                                case 1:
                                    // leftover argument array without a consumer
                                    (new Object[1])[0] = new Object();
                                    ToastDispatcher.showShort(controller.mContext, controller.mContext.getResources().getString(R.string.report_tips));
                                    break;
                                case 3:
                                    // leftover argument array without a consumer
                                    (new Object[1])[0] = new Object();
                                    // The home route is built by adding tab_id=1 and then
                                    // closeDrawaer=true to "homepage" before it is opened.
                                    RocketsRouter.openUrl(URLUtil.addParam(
                                            URLUtil.addParam("homepage", "tab_id", "1"),
                                            "closeDrawaer",
                                            "true"
                                    ));
                                    break;
                                // These ids are passed unchanged as the share target, together
                                // with the share data given to the builder.
                                case 100:
                                case 101:
                                case 102:
                                case 107:
                                    ShareController.getInstance().share(controller.mContext,
                                            data.itemId, controller.mShareData);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Always reports the click as handled, whether or not any branch acted.
                        return true;
                    }
                });
            }
            morePanelFrame.create();
            return controller;
        }
    }
}
