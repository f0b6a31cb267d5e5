/*
 * Reduces a fixed list of four target names to those whose share item is currently available.
 */
package com.elrinix.biubiu.base.share;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.share.ShareInfo.ShareInfoProvider;
import com.elrinix.biubiu.base.share.ShareInfo.ShareItemInfo;

import java.util.ArrayList;
import java.util.List;

public final class ShareTargets {

    private static final String[] TARGETS =
            new String[] {"Facebook", "Twitter", "Whatsapp", "Instagram"};

    /**
     * Results keep TARGETS order. A name without item info is dropped, because isShareAvailable
     * returns false for null. With only Whatsapp installed, the result is ["Whatsapp"].
     */
    public static List<String> getAvailableTargets() {
        List<String> availableList = new ArrayList<>() ;
        for (String maybeShare: TARGETS) {
            ShareItemInfo itemInfo = ShareInfoProvider.getItemInfo(maybeShare);
            if (ShareUtils.isShareAvailable(AppGlobals.getContext(), itemInfo) ) {
                availableList.add(maybeShare) ;
            }
        }
        return availableList;
    }
}
