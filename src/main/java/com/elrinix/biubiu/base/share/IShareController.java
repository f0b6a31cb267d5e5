/*
 * Contract for sharing an entity to a target chosen by numeric id, and for listing the share
 * targets to show.
 */
package com.elrinix.biubiu.base.share;

import android.content.Context;

import com.elrinix.biubiu.base.share.ShareInfo.ShareItemInfo;

import java.util.List;

public interface IShareController {
    void share(Context context, int id, ShareEntity entity);

    /**
     * Result codes passed to onResult: SHARE_CANCEL is -1 and SHARE_CLICK is 0.
     */
    interface OnShareControllerCallback {
        int SHARE_CANCEL = -1;
        int SHARE_CLICK = 0;

        void onResult(int result);
    }

    List<ShareItemInfo> getShareItemList();
}
